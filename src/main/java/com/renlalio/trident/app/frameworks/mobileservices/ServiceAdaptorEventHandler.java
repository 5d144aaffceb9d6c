/*
 * RxJava consumer that forwards each MSEvent to the callback that ServiceAdaptor.access$000
 * returns for the held adaptor. The callback is looked up again for every event.
 */
package com.renlalio.trident.app.frameworks.mobileservices;

import io.reactivex.functions.Consumer;

class ServiceAdaptorEventHandler implements Consumer<MSEvent> {
  final ServiceAdaptor serviceAdaptor;

  ServiceAdaptorEventHandler(ServiceAdaptor serviceAdaptor) {
    this.serviceAdaptor = serviceAdaptor;
  }

  @Override
  public void accept(MSEvent evt) {
    ServiceAdaptor.access$000(serviceAdaptor).onEvent(evt);
  }
}
