/*
 * Gives the whole process one shared RxEventBus. getInstance creates a single EventBus the first
 * time it is called. Every method passes the call on to the wrapped bus. Registering,
 * unregistering, clearing and listing are synchronized on this object, while sendEvent and the
 * lookup methods are not.
 */
package com.renlalio.trident.app.frameworks.eventbus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/********
 *
 * Event bus class
 */
public class EventBus {

  private static EventBus instance = null;
  private RxEventBus eventBus;

  private EventBus() {
    eventBus = new RxEventBus();
  }

  /**
   * The first call creates the instance, and every later call returns that same object.
   */
  public static EventBus getInstance() {
    if (instance == null) {
      instance = new EventBus();
    }
    return instance;
  }


  public synchronized void clearAll() {
    eventBus.clearAll();
  }

  /**
   * Counts receiver keys, not subscriptions, so a receiver registered for three event classes
   * counts as one.
   */
  public int getCount() {
    return eventBus.getDisposableMap().size();
  }

  public RxEventBus getEventBus() {
    return eventBus;
  }

  public boolean isReceiverRegistered(String receiver) {
    return eventBus.getDisposableMap().containsKey(receiver);
  }

  public boolean isRegisteredEvent(Object object) {
    return eventBus.getDisposableMap().containsKey(object);
  }

  public synchronized void listAllRegisteredListeners() {
    eventBus.listAllRegisteredListeners();
  }

  /**
   * Returns the Disposable of the subscription just made. RxEventBus.register explains how repeat
   * registrations under one key are kept.
   */
  public synchronized Disposable registerEvent(String receiver, Class eventClass, boolean onMain, Consumer consumer) {
    return eventBus.register(receiver, eventClass, onMain, consumer);
  }

  public void sendEvent(Object object) {
    eventBus.send(object);
  }

  public synchronized void unRegisterEvent(String receiver, Class eventClass) {
    eventBus.unRegister(receiver, eventClass);
  }

  public synchronized void unRegisterReceiver(String receiver) {
    eventBus.unRegister(receiver);
  }

}
