/*
 * Each subclass instance registers itself with ConfigModel when constructed; failures are printed,
 * not thrown.
 */
package com.si.sk.ime.server.utilities;

import utils.reflected.ConfigModel;

public abstract  class ModelConnector {
    protected ModelConnector() {
        try {
            ConfigModel.manageNonSingletoneObject( this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
