/*
 * Display metrics, injected under workers.display, giving resolution and sizes in inches.
 */
package com.si.sk.ime.server;

import utils.reflected.InjectableClerk;

@InjectableClerk(workerID="workers.display")
public interface IDisplay {
void update();
float getResolution();
float getHeightInch();
float getWidthInch();
float getDiagInch();
}
