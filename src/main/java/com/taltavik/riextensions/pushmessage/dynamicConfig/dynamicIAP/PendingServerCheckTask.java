/*
 * Calls checkServerCondition on manager, which must be set first, when pendingKey is non-empty,
 * then resets pendingKey and clears pendingKeys; exceptions are printed.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

class PendingServerCheckTask implements Runnable {

    public DynamicIAPManager manager;
    @Override
    public void run() {
        try {

            if(DynamicIAPManager.pendingKeys != null && !DynamicIAPManager.pendingKey.equals("")){
                manager.checkServerCondition();
            }
            DynamicIAPManager.pendingKey = "";
            DynamicIAPManager.pendingKeys.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
