/*
 * First-in, first-out queue of sample chunks shared between threads. Each method holds both the
 * instance monitor and a private lock, and pop returns the oldest chunk or null when the queue is
 * empty.
 */
package com.newland.audio;

import java.util.ArrayList;
import java.util.List;

final class WaveBuffer {

  private List frameQueue;
  private Object lock;

  WaveBuffer() {
    this.frameQueue = new ArrayList();
    this.lock = new Object();
  }

  public synchronized void push(short[] y) {
    synchronized (lock) {
      frameQueue.add(y);
    }
  }

  public synchronized short[] pop() {
    short[] y = null;
    synchronized (lock) {
      if (!frameQueue.isEmpty())
        y = (short[]) frameQueue.remove(0);
    }
    return y;
  }

  public synchronized void clear() {
    synchronized (lock) {
      frameQueue.clear();
    }
  }

  public synchronized int size() {
    return frameQueue != null ? frameQueue.size() : 0;
  }
}
