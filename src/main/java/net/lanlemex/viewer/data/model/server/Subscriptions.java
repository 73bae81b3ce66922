package net.lanlemex.viewer.data.model.server;

/**
 * Information on the list of subscriptions received from the server.
 * No field of it is read by the application.
 */
public class Subscriptions {
}
