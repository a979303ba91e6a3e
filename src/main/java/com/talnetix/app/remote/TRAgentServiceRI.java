package com.talnetix.app.remote;

import java.rmi.Remote;

/**
 * Remote interface of the Agent Service; no client calls a method on it yet.
 */
public interface TRAgentServiceRI extends Remote {
}
