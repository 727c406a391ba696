/*
 * Stand-in for the callback handler of the Glory machine's FCC web service client (the generated
 * BrueBoxService client). The bodies are empty: the callers override what they need.
 */
package com.valvidex.fcc.service;

public abstract class BrueBoxServiceCallbackHandler {

    public void receiveResultgetStatus(BrueBoxServiceStub.StatusResponse result) {
    }

    public void receiveErrorgetStatus(Exception e) {
    }

    public void receiveResultinventoryOperation(BrueBoxServiceStub.InventoryResponse result) {
    }

    public void receiveErrorinventoryOperation(Exception e) {
    }

    public void receiveResultresetOperation(BrueBoxServiceStub.ResetResponse result) {
    }

    public void receiveErrorresetOperation(Exception e) {
    }

    public void receiveResultlockUnitOperation(BrueBoxServiceStub.LockUnitResponse result) {
    }

    public void receiveErrorlockUnitOperation(Exception e) {
    }

    public void receiveResultunLockUnitOperation(BrueBoxServiceStub.UnLockUnitResponse result) {
    }

    public void receiveErrorunLockUnitOperation(Exception e) {
    }

    public void receiveResultcollectOperation(BrueBoxServiceStub.CollectResponse result) {
    }

    public void receiveErrorcollectOperation(Exception e) {
    }

    public void receiveResultchangeOperation(BrueBoxServiceStub.ChangeResponse result) {
    }

    public void receiveErrorchangeOperation(Exception e) {
    }

    public void receiveResultcashinCancelOperation(BrueBoxServiceStub.CashinCancelResponse result) {
    }

    public void receiveErrorcashinCancelOperation(Exception e) {
    }
}
