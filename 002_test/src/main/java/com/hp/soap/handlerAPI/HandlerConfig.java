package com.hp.soap.handlerAPI;

/**
 * What the server hands to a handler's init. It carries nothing yet.
 */
public class HandlerConfig
{
}
