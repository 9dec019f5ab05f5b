/*
 * Keeps one shared holder for an IWxShareObject and an IWxShareService implementation. Callers
 * install implementations through the setters, and the getters return them. While an
 * implementation is unset, each getter returns a new empty implementation from the emptyservice
 * package, so callers never receive null. The nested Holder class creates the single instance the
 * first time getInstance is called.
 */
package com.evtanix.componentbase;

import com.evtanix.componentbase.emptyservice.EmptyWxShareObjectService;
import com.evtanix.componentbase.emptyservice.EmptyWxShareService;
import com.evtanix.componentbase.service.IWxShareObject;
import com.evtanix.componentbase.service.IWxShareService;

public class ServiceFactory {

    public static class Holder {
        private static final ServiceFactory instance = new ServiceFactory();

        private Holder() {
        }
    }

    private ServiceFactory() {

    }

    private IWxShareObject wxShareObject;
    private IWxShareService wxShareService;

    public IWxShareObject getWxShareObject() {
        // While the field is unset, each call builds a new EmptyWxShareObjectService, so two calls
        // never return the same fallback object.
        return wxShareObject == null ? new EmptyWxShareObjectService() : wxShareObject;
    }

    public IWxShareService getWxShareService() {
        return wxShareService == null ? new EmptyWxShareService() : wxShareService;
    }


    public static ServiceFactory getInstance() {
        return Holder.instance;
    }

    public void setWxShareObject(IWxShareObject wxShareObject) {
        this.wxShareObject = wxShareObject;
    }

    public void setWxShareService(IWxShareService wxShareService) {
        this.wxShareService = wxShareService;
    }
}
