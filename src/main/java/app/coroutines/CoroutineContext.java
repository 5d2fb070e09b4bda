package app.coroutines;

import app.functions.Operation;

/**
 * Kontext mit schlüsselbasiertem Element-Zugriff, Faltung, Zusammenführung
 * und Schlüssel-Ausschluss.
 */
public interface CoroutineContext {

    /**
     * Combines all elements into one value, starting from initial and applying operation.
     */
    Object fold(Object initial, Operation operation);

    ContextElement get(ContextKey key);

    CoroutineContext plus(CoroutineContext other);

    CoroutineContext minusKey(ContextKey key);
}
