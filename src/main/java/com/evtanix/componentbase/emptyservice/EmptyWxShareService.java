package com.evtanix.componentbase.emptyservice;

import com.evtanix.componentbase.service.IWxShareService;

/**
 * Used while the host has set no share service.
 */
public class EmptyWxShareService implements IWxShareService {
}
