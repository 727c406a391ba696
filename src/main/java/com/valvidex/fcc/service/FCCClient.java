/*
 * Sends the till's requests to the Glory cash machine's web service through one shared stub, and
 * turns event XML back into denomination objects. Every request passes through request(), which
 * stamps it with the till id and the current sequence number; that number changes only when
 * addSequenceNumber() is called. Blocking calls return the service's response or throw
 * RemoteException. The methods that take a handler run the call on a new thread and pass either
 * the response or the exception to that handler. extractMoney() and cancelCashInAsync() share the
 * cancelled flag, which isCancelled() reads.
 */
package com.valvidex.fcc.service;

import com.telvozo.pos.util.LogToFile;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashType;
import com.valvidex.fcc.service.BrueBoxServiceStub.ChangeRequestType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CollectRequestType;
import com.valvidex.fcc.service.BrueBoxServiceStub.DenominationType;
import com.valvidex.fcc.service.BrueBoxServiceStub.EndReplenishmentFromEntranceResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.LockUnitResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.PowerControlRequestType;
import com.valvidex.fcc.service.BrueBoxServiceStub.PowerControlResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RegisterEventRequestType;
import com.valvidex.fcc.service.BrueBoxServiceStub.ReplenishmentFromEntranceCancelResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequestType;
import com.valvidex.fcc.service.BrueBoxServiceStub.StartReplenishmentFromEntranceResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.UnLockUnitResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.UnitRequestType;

import fr.brivevio.glory.POSSimple.Collect;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.jdom.Element;

/**
 * The till's client of the Glory cash machine (FCC web service), at the address that the setting
 * fcc.url names. The ...Async methods answer through the handler, from another thread.
 */
public class FCCClient {

    /** The port of this till's event socket (EventHandleClass). */
    static final int EVENT_PORT = 55561;
    /**
     * Device id used for the note unit by the lock and unlock methods that take only a handler.
     */
    private static final int NOTE_UNIT = 1;
    /**
     * The single client, created lazily by getFccInstance(); every caller shares its stub,
     * sequence number and cancelled flag.
     */
    private static FCCClient fccInstance;

    private final BrueBoxServiceStub stub = new BrueBoxServiceStub(
            System.getProperty("fcc.url", "http://127.0.0.1/axis2/services/BrueBoxService"));
    private final String id = "ProCaisse";
    /**
     * Starts at 1 and is shared by all requests until addSequenceNumber() advances it.
     */
    private int seqNo = 1;
    /**
     * Volatile, so a value set on one thread is seen by any thread that calls isCancelled().
     */
    private volatile boolean cancelled = false;
    /**
     * Null until the first registerEventHadler() call starts the socket thread.
     */
    private EventHandleClass eventHandler;

    /**
     * Synchronized, so two threads asking at the same moment still get the same client.
     */
    public static synchronized FCCClient getFccInstance() {
        if (fccInstance == null) {
            fccInstance = new FCCClient();
        }
        return fccInstance;
    }

    /** The sequence number sent with the next requests. */
    public synchronized void addSequenceNumber() {
        seqNo++;
    }

    /**
     * Synchronized on the client, like addSequenceNumber(), so the stamp reads the latest sequence
     * number; the request is filled in place and returned for chaining.
     */
    private synchronized <T extends RequestType> T request(T request) {
        request.setId(id);
        request.setSeqNo(String.valueOf(seqNo));
        return request;
    }

    /**
     * Each call gets its own thread, and exactly one of the two consumers runs on it; an exception
     * thrown by the result consumer is not passed to the error consumer, because that consumer is
     * called after the try block.
     */
    private <T> void async(Callable<T> operation, Consumer<T> result, Consumer<Exception> error) {
        new Thread(() -> {
            T response;
            try {
                response = operation.call();
            } catch (Exception e) {
                error.accept(e);
                return;
            }
            result.accept(response);
        }).start();
    }

    /** Occupies the machine for this till. */
    public boolean takeControl() {
        try {
            // A result code of 0 means the machine was occupied; any other code, or a remote
            // failure (which is logged), gives false.
            return stub.occupyOperation(request(new RequestType())).getResult().intValue() == 0;
        } catch (RemoteException e) {
            LogToFile.log("severe", e.getMessage(), e);
            return false;
        }
    }

    public void releaseControl() {
        try {
            // The response is ignored; only a remote failure is logged.
            stub.releaseOperation(request(new RequestType()));
        } catch (RemoteException e) {
            LogToFile.log("severe", e.getMessage(), e);
        }
    }

    /**
     * Starts this till's event socket once, hands it the screen, and gives the machine its address.
     */
    public synchronized void registerEventHadler(IUserInterface iu) {
        // Only the first call creates the listener; it runs on a daemon thread, so it does not
        // keep the program alive.
        if (eventHandler == null) {
            eventHandler = new EventHandleClass(iu);
            Thread thread = new Thread(eventHandler, "FCC event socket");
            thread.setDaemon(true);
            thread.start();
        } else {
            // Later calls only point the running listener at the new screen.
            EventHandleClass.setpFrm(iu);
        }
        // Registration is sent on every call, so the machine is told the address again even when
        // the socket is already running.
        RegisterEventRequestType request = request(new RegisterEventRequestType());
        request.setUrl(System.getProperty("fcc.eventHost", "127.0.0.1"));
        request.setPort(BigInteger.valueOf(EVENT_PORT));
        try {
            stub.registerEventOperation(request);
        } catch (RemoteException e) {
            LogToFile.log("severe", e.getMessage(), e);
        }
    }

    public void getStatusAsync(BrueBoxServiceCallbackHandler handler) {
        // The request is built inside the worker, so it carries the sequence number current when
        // that thread runs.
        async(() -> stub.getStatus(request(new RequestType())),
                handler::receiveResultgetStatus, handler::receiveErrorgetStatus);
    }

    public void updateInventory(BrueBoxServiceCallbackHandler handler) {
        async(() -> stub.inventoryOperation(request(new RequestType())),
                handler::receiveResultinventoryOperation, handler::receiveErrorinventoryOperation);
    }

    public void resetOperationAsync(BrueBoxServiceCallbackHandler handler) {
        async(() -> stub.resetOperation(request(new RequestType())),
                handler::receiveResultresetOperation, handler::receiveErrorresetOperation);
    }

    /** @param type 1 restarts the machine */
    public PowerControlResponseType powerControlOperation(int type) throws RemoteException {
        PowerControlRequestType request = request(new PowerControlRequestType());
        request.setType(BigInteger.valueOf(type));
        return stub.powerControlOperation(request);
    }

    private UnitRequestType unitRequest(int devid) {
        // devid selects the unit, for example NOTE_UNIT for the notes.
        UnitRequestType request = request(new UnitRequestType());
        request.setDevid(BigInteger.valueOf(devid));
        return request;
    }

    /** Locks the note unit. */
    public void lockUnitOperationAsync(BrueBoxServiceCallbackHandler handler) {
        async(() -> stub.lockUnitOperation(unitRequest(NOTE_UNIT)),
                handler::receiveResultlockUnitOperation, handler::receiveErrorlockUnitOperation);
    }

    /** Unlocks the note unit. */
    public void unlockUnitOperationAsync(BrueBoxServiceCallbackHandler handler) {
        async(() -> stub.unLockUnitOperation(unitRequest(NOTE_UNIT)),
                handler::receiveResultunLockUnitOperation, handler::receiveErrorunLockUnitOperation);
    }

    public LockUnitResponseType lockUnitOperation(int devid) throws RemoteException {
        // Returns the inner response unwrapped from the service's wrapper object.
        return stub.lockUnitOperation(unitRequest(devid)).getLockUnitResponse();
    }

    public UnLockUnitResponseType unLockUnitOperation(int devid) throws RemoteException {
        return stub.unLockUnitOperation(unitRequest(devid)).getUnLockUnitResponse();
    }

    /** Starts a replenishment from the entrance. */
    public StartReplenishmentFromEntranceResponseType startRepFEOperation() throws RemoteException {
        return stub.startReplenishmentFromEntranceOperation(request(new RequestType()));
    }

    public EndReplenishmentFromEntranceResponseType endRepFEOperation() throws RemoteException {
        return stub.endReplenishmentFromEntranceOperation(request(new RequestType()));
    }

    public ReplenishmentFromEntranceCancelResponseType cancelRepFEOperation() throws RemoteException {
        return stub.replenishmentFromEntranceCancelOperation(request(new RequestType()));
    }

    private static CashType cash(List<Collect> collectList) {
        DenominationType[] denominations = new DenominationType[collectList.size()];
        for (int i = 0; i < denominations.length; i++) {
            Collect collect = collectList.get(i);
            denominations[i] = new DenominationType();
            // Every denomination is sent as euros.
            denominations[i].setCc("EUR");
            // fv must be whole cents as text, such as "500"; text like "5.00" makes the BigInteger
            // constructor throw NumberFormatException.
            denominations[i].setFv(new BigInteger(collect.getFv()));
            // A device of 0 (not set) is sent as it is.
            denominations[i].setDevid(BigInteger.valueOf(collect.getDevice()));
            denominations[i].setPiece(BigInteger.valueOf(collect.getPiece()));
        }
        CashType cash = new CashType();
        cash.setDenomination(denominations);
        return cash;
    }

    /** Moves to the cassettes all but the pieces of each Collect. */
    public void collectSurplus(List<Collect> collectList, int option, BrueBoxServiceCallbackHandler handler) {
        // Unlike the status calls, this request is built and stamped here on the caller's thread,
        // before the worker starts.
        CollectRequestType request = request(new CollectRequestType());
        request.setOption(BigInteger.valueOf(option));
        request.setCash(cash(collectList));
        async(() -> stub.collectOperation(request),
                handler::receiveResultcollectOperation, handler::receiveErrorcollectOperation);
    }

    /** Gives out the pieces of each Collect, amount in all. */
    public void extractMoney(double amount, List<Collect> collectList, BrueBoxServiceCallbackHandler handler) {
        // A new extraction clears any cancel left over from a previous one.
        cancelled = false;
        ChangeRequestType request = request(new ChangeRequestType());
        // Converts euros to cents with rounding: 0.29 * 100 is 28.999999999999996 as a double and
        // becomes 29, where truncating would send 28.
        request.setAmount(BigInteger.valueOf(Math.round(amount * 100)));
        request.setCash(cash(collectList));
        async(() -> stub.changeOperation(request),
                handler::receiveResultchangeOperation, handler::receiveErrorchangeOperation);
    }

    /** @return the result code, 0 for a success */
    public int openExitCover() throws RemoteException {
        return stub.openExitCoverOperation(request(new RequestType())).getResult().intValue();
    }

    public int closeExitCover() throws RemoteException {
        return stub.closeExitCoverOperation(request(new RequestType())).getResult().intValue();
    }

    public int rejectCoin() throws RemoteException {
        return stub.rejectCoinOperation(request(new RequestType())).getResult().intValue();
    }

    /** Cancels the deposit under way. */
    public void cancelCashInAsync(BrueBoxServiceCallbackHandler handler) {
        // Set before the request leaves, so isCancelled() reports the cancel while the service
        // call is still running.
        cancelled = true;
        async(() -> stub.cashinCancelOperation(request(new RequestType())),
                handler::receiveResultcashinCancelOperation, handler::receiveErrorcashinCancelOperation);
    }

    /** @return whether a cancel was asked since the last extraction began */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Reads the Denomination elements of an event:
     * {@code <Denomination cc="EUR" fv="500" devid="1"><Piece>3</Piece><Status>2</Status></Denomination>}.
     */
    public DenominationType[] getCashDenomiArrayFromNodeListDenomi(List<Element> nodeListDenomi) {
        // Builds one DenominationType per element, in list order; an empty list gives an empty
        // array.
        DenominationType[] denominations = new DenominationType[nodeListDenomi.size()];
        for (int i = 0; i < denominations.length; i++) {
            Element node = nodeListDenomi.get(i);
            denominations[i] = new DenominationType();
            denominations[i].setCc(node.getAttributeValue("cc"));
            // The attributes and the Piece and Status children must be present and numeric, or the
            // BigInteger constructor throws.
            denominations[i].setFv(new BigInteger(node.getAttributeValue("fv")));
            denominations[i].setDevid(new BigInteger(node.getAttributeValue("devid")));
            denominations[i].setPiece(new BigInteger(node.getChildText("Piece")));
            denominations[i].setStatus(new BigInteger(node.getChildText("Status")));
        }
        return denominations;
    }
}
