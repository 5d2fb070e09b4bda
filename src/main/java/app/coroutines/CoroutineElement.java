/*
 * Marks a context element type and adds one constant, DEFAULT, equal to zero.
 */
package app.coroutines;

public interface CoroutineElement extends ContextElement {

    int DEFAULT = 0;
}
