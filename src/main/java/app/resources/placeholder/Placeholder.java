/*
 * Empty final class: it declares no fields, methods or initializers.
 */
package app.resources.placeholder;

@SuppressWarnings("unused")
public final class Placeholder {
}
