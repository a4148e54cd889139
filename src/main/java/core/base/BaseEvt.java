package core.base;

/**
 * The root of the events that the Core delivers to handlers: module, window, menu item and popup
 * events. A handler is a public method of one parameter whose type the event is an instance of.
 */
public class BaseEvt
{
}
