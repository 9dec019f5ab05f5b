package com.evtanix.componentbase.service;

/**
 * The host's WeChat share service, registered through ServiceFactory.
 */
public interface IWxShareService {
}
