package com.talnetix.app.remote;

import java.rmi.Remote;

/**
 * Remote interface of the SMDR Service; no client calls a method on it yet.
 */
public interface TRSmdrServiceRI extends Remote {
}
