/*
 * Start and Stop contract shared by each runner FactoryTun builds.
 */
package com.ixveto.vpn2share.servicios;

import android.os.ParcelFileDescriptor;

public interface TunRunner {
public void Start();
public void Stop(ParcelFileDescriptor interfase);
}
