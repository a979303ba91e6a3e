package com.talnetix.app.remote;

import java.rmi.Remote;

/**
 * Remote interface of the Manual Call Control Service; no client calls a method on it yet.
 */
public interface TRManualCallControlServiceRI extends Remote {
}
