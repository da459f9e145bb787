package com.hp.soap.handlerAPI;

/**
 * Handed to Discoverable.getDiscoverableDescription by the server. It offers nothing yet.
 */
public class DiscoveryFactory
{
}
