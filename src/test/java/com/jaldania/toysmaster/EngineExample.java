package com.jaldania.toysmaster;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import input.InputStringRequest;
import input.YesNoQuestionRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the engine's part, as the README shows: launches RunnerActivity, then runs the lines of the
 * file that -Dlines names. Each line is one of
 *   call EXTENSION METHOD ARGS...   calls a public method of an extension, as the engine does
 *   post CLASS ARGS...              creates a runner task or request and posts it on ViewHandler
 *   thread CLASS ARGS...            creates an HTTP task and runs it on a thread of its own
 *   press LABEL TEXTS...            types the texts into the showing dialog's fields, presses LABEL
 * An argument in quotes ('...' or "...") is a string, any other a number; $SERVER stands for a
 * small HTTP server that this example starts on 127.0.0.1 (GET answers, POST echoes the body).
 * Everything the engine receives is printed as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)");

    private final List<Object> waiting = new ArrayList<>();

    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Engine.start();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("lines")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    runLine(line.replace("$SERVER", address));
                } catch (InvocationTargetException e) {
                    System.out.println("threw " + e.getCause());
                } catch (RuntimeException e) {
                    System.out.println("threw " + e);
                }
            }
        } finally {
            server.stop(0);
        }
    }

    private void runLine(String line) throws Exception {
        List<String> words = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        Matcher token = TOKEN.matcher(line);
        while (token.find()) {
            String bare = token.group(3);
            String word = bare != null ? bare : token.group(1) != null ? token.group(1) : token.group(2);
            words.add(word);
            // The verb and the names after it are no arguments.
            if (words.size() > (words.get(0).equals("call") ? 3 : 2)) {
                args.add(bare == null ? word : (Object) Double.valueOf(bare));
            }
        }
        String verb = words.get(0);
        if (verb.equals("press")) {
            Engine.press(words.get(1), args.toArray(new String[0]));
        } else if (verb.equals("call")) {
            call(words.get(1), words.get(2), args);
        } else {
            Constructor<?> constructor = (Constructor<?>) match(Class.forName(words.get(1)).getConstructors(), null, args);
            Runnable task = (Runnable) constructor.newInstance(convert(constructor, args));
            if (verb.equals("thread")) {
                Thread thread = new Thread(task);
                thread.start();
                thread.join();
            } else {
                RunnerActivity.ViewHandler.post(task);
                if (task instanceof InputStringRequest || task instanceof YesNoQuestionRequest) {
                    waiting.add(task);
                }
            }
        }
        Engine.idle();
        report();
    }

    private void call(String extensionName, String methodName, List<Object> args) throws Exception {
        for (RunnerSocial extension : RunnerActivity.CurrentActivity.extensions) {
            if (extension.getClass().getSimpleName().equals(extensionName)) {
                Method method = (Method) match(extension.getClass().getMethods(), methodName, args);
                Object result = method.invoke(extension, convert(method, args));
                if (method.getReturnType() != void.class) {
                    System.out.println("returned " + result);
                }
                return;
            }
        }
        throw new IllegalArgumentException("No extension " + extensionName);
    }

    /** The method or constructor whose parameters take the arguments: strings where quoted, numbers otherwise. */
    private static Executable match(Executable[] candidates, String name, List<Object> args) {
        for (Executable candidate : candidates) {
            if ((name == null || candidate.getName().equals(name)) && candidate.getParameterCount() == args.size()) {
                boolean fits = true;
                for (int i = 0; i < args.size(); i++) {
                    Class<?> parameter = candidate.getParameterTypes()[i];
                    fits &= args.get(i) instanceof String ? parameter == String.class || parameter == Map.class : parameter.isPrimitive();
                }
                if (fits) {
                    return candidate;
                }
            }
        }
        throw new IllegalArgumentException("Nothing takes " + args);
    }

    /** A Map parameter takes its argument as JSON text. */
    private static Object[] convert(Executable target, List<Object> args) {
        Object[] values = args.toArray();
        for (int i = 0; i < values.length; i++) {
            Class<?> parameter = target.getParameterTypes()[i];
            if (parameter == int.class) {
                values[i] = ((Double) values[i]).intValue();
            } else if (parameter == Map.class) {
                values[i] = gme_firebase.jsonToMap((String) values[i]);
            }
        }
        return values;
    }

    /** What the engine's waiting thread reads once a blocking request is answered, and each URL opened. */
    private void report() {
        for (Object task : new ArrayList<>(waiting)) {
            if (task instanceof InputStringRequest && ((InputStringRequest) task).latch.getCount() == 0) {
                System.out.println("engine read InputStringResult: " + RunnerActivity.InputStringResult);
                waiting.remove(task);
            } else if (task instanceof YesNoQuestionRequest && ((YesNoQuestionRequest) task).latch.getCount() == 0) {
                System.out.println("engine read ShowQuestionYesNo: " + RunnerActivity.ShowQuestionYesNo);
                waiting.remove(task);
            }
        }
        Intent opened = shadowOf(RunnerActivity.CurrentActivity.getApplication()).getNextStartedActivity();
        if (opened != null) {
            System.out.println("opened " + opened.getAction() + " " + opened.getDataString());
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestMethod().equals("POST") ? exchange.getRequestBody().readAllBytes()
                : ("You asked for " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
