package com.hp.soap;

import com.hp.soap.config.HandlerMap;

import java.net.Socket;

/**
 * Hands each connection the server accepts to a MessageEngine: one thread per connection.
 */
public class Dispatcher
{
	public void dispatch(Socket socket, HandlerMap map)
	{
		MessageEngine engine = new MessageEngine(map);
		engine.setSocket(socket);
		new Thread(engine).start();
	}
}
