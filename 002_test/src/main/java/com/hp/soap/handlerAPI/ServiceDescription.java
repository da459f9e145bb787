package com.hp.soap.handlerAPI;

/**
 * The description of an RPC service (its WSDL) that an HTTP GET of its URL answers.
 */
public interface ServiceDescription extends DiscoverableDescription
{
}
