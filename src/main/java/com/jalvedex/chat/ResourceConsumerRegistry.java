/*
 * Keeps a list of weak references to ResourceConsumer objects. Every method locks on the registry,
 * and size() runs StringUtils.clearReferences over the list before counting it.
 */
package com.jalvedex.chat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ResourceConsumerRegistry {
  private ArrayList<WeakReference<ResourceConsumer>> consumers = new ArrayList<WeakReference<ResourceConsumer>>(10);
  
  public final synchronized void registerResourceConsumer(ResourceConsumer consumer) {
    StringUtils.add(consumers, consumer);
  }
  
  public final synchronized int size() {
    StringUtils.clearReferences(consumers);
    return consumers.size();
  }
  
  public final synchronized void unregisterResourceConsumer(ResourceConsumer consumer) {
    StringUtils.remove(consumers, consumer);
  }
}
