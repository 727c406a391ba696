/*
 * Stand-in for the Glory cash recycler's FCC web service and its generated client (BrueBoxService):
 * a small simulated machine that keeps its own state, with only the operations that FCCClient
 * calls and the types that FCCClient and GloryController use.
 *
 * The recycler holds notes (devid 1) of 5 to 50 € and coins (devid 2) of 0.01 to 2 €, and two
 * collection cassettes, empty at first. As a machine keeps its cash when the till stops, it keeps
 * their contents in the folder that the setting glory.machine names (default glory-machine). The
 * cash put in its entrance is the file that the setting glory.entrance names (default
 * glory-entrance.txt). All these files hold one "fv pieces" line per denomination, fv in cents.
 * A replenishment from the entrance counts the entrance and empties it.
 * Events (status changes, replenishment counts, and its inventory, as inventoryOperation answers
 * it, whenever its cash changes) go to the address that registerEventOperation gave, as the
 * machine sends them: XML ended by a NUL byte.
 */
package com.valvidex.fcc.service;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Unlike the cash machine's web service client, every operation here runs in the till's own
 * process against maps and files. A RemoteException comes only from reading or writing the
 * entrance or machine files, never from the network.
 */
public class BrueBoxServiceStub {

    private static final int[] NOTES = {500, 1000, 2000, 5000};
    private static final int[] COINS = {1, 2, 5, 10, 20, 50, 100, 200};
    private static final int NOTE_CASSETTE_UNIT = 4056;
    private static final int COIN_CASSETTE_UNIT = 4084;
    /** Pieces of one denomination at which the recycler is full. */
    private static final int FULL = 100;
    /** Pieces at which a collection cassette is full. */
    private static final int CASSETTE_FULL = 1000;

    private static final int SUCCESS = 0;
    private static final int SHORTAGE = 10;
    private static final int NOT_ALLOWED = 99;

    private static final int STATUS_INITIALIZE = 0;
    private static final int STATUS_IDLE = 1;
    private static final int STATUS_WAITING_REPLENISHMENT = 16;
    private static final int STATUS_COUNTING_REPLENISHMENT = 17;

    private final Path entrance = Paths.get(System.getProperty("glory.entrance", "glory-entrance.txt"));
    private final Path machine = Paths.get(System.getProperty("glory.machine", "glory-machine"));
    private final Map<Integer, Integer> recycler = new LinkedHashMap<>();
    private final Map<Integer, Integer> noteCassette = new LinkedHashMap<>();
    private final Map<Integer, Integer> coinCassette = new LinkedHashMap<>();
    /** The cash counted by the replenishment under way. */
    private final Map<Integer, Integer> counted = new LinkedHashMap<>();
    private final boolean[] unitLocked = {true, true, true};
    /**
     * Events come from this daemon thread in the till's own process, so they stop when the till
     * exits, whereas a machine sends them on its own.
     */
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Glory events");
        thread.setDaemon(true);
        return thread;
    });
    private int status = STATUS_IDLE;
    private boolean occupied;
    private boolean exitCoverOpen;
    private String user = "";
    private String eventHost;
    private int eventPort;

    /**
     * @param endpoint the address of the machine's web service: the simulated machine answers here
     *                 whatever it is
     */
    public BrueBoxServiceStub(String endpoint) {
        // The endpoint is ignored and no connection is made to it, whereas the generated client
        // sends each call to that address.
        for (int fv : NOTES) {
            recycler.put(fv, 0);
        }
        for (int fv : COINS) {
            recycler.put(fv, 0);
        }
        try {
            recycler.putAll(read(machine.resolve("recycler.txt")));
            noteCassette.putAll(read(machine.resolve("cassette-billets.txt")));
            coinCassette.putAll(read(machine.resolve("cassette-pieces.txt")));
        } catch (IOException | NumberFormatException e) {
            throw new IllegalStateException("Contenu du monnayeur illisible : " + machine, e);
        }
    }

    // ---------------------------------------------------------------- operations

    public synchronized ResponseType occupyOperation(RequestType request) throws RemoteException {
        occupied = true;
        user = request.getId();
        return answer(new ResponseType(), SUCCESS);
    }

    public synchronized ResponseType releaseOperation(RequestType request) throws RemoteException {
        occupied = false;
        return answer(new ResponseType(), SUCCESS);
    }

    public synchronized ResponseType registerEventOperation(RegisterEventRequestType request) throws RemoteException {
        eventHost = request.getUrl();
        eventPort = request.getPort().intValue();
        return answer(new ResponseType(), SUCCESS);
    }

    public synchronized StatusResponse getStatus(RequestType request) throws RemoteException {
        StatusResponseType response = answer(new StatusResponseType(), SUCCESS);
        response.setStatus(statusType());
        return new StatusResponse(response);
    }

    public synchronized InventoryResponse inventoryOperation(RequestType request) throws RemoteException {
        return new InventoryResponse(inventory());
    }

    private InventoryResponseType inventory() {
        InventoryResponseType response = answer(new InventoryResponseType(), SUCCESS);
        CashType stored = cash(recycler);
        stored.setType(BigInteger.valueOf(4));
        response.setCash(new CashType[]{stored});
        response.setCashUnits(new CashUnitsType[]{cassette(1, NOTE_CASSETTE_UNIT, noteCassette),
            cassette(2, COIN_CASSETTE_UNIT, coinCassette)});
        return response;
    }

    public synchronized ResetResponse resetOperation(RequestType request) throws RemoteException {
        counted.clear();
        setStatus(STATUS_IDLE, 0);
        ResetResponseType response = answer(new ResetResponseType(), SUCCESS);
        response.setStatus(statusType());
        return new ResetResponse(response);
    }

    /** Type 1 restarts the machine. */
    public synchronized PowerControlResponseType powerControlOperation(PowerControlRequestType request) throws RemoteException {
        if (request.getType().intValue() == 1) {
            counted.clear();
            occupied = false;
            setStatus(STATUS_INITIALIZE, 0);
            setStatus(STATUS_IDLE, 0);
        }
        return answer(new PowerControlResponseType(), SUCCESS);
    }

    public synchronized LockUnitResponse lockUnitOperation(UnitRequestType request) throws RemoteException {
        unitLocked[request.getDevid().intValue()] = true;
        return new LockUnitResponse(answer(new LockUnitResponseType(), SUCCESS));
    }

    public synchronized UnLockUnitResponse unLockUnitOperation(UnitRequestType request) throws RemoteException {
        unitLocked[request.getDevid().intValue()] = false;
        return new UnLockUnitResponse(answer(new UnLockUnitResponseType(), SUCCESS));
    }

    public synchronized ResponseType openExitCoverOperation(RequestType request) throws RemoteException {
        exitCoverOpen = true;
        return answer(new ResponseType(), SUCCESS);
    }

    public synchronized ResponseType closeExitCoverOperation(RequestType request) throws RemoteException {
        exitCoverOpen = false;
        return answer(new ResponseType(), SUCCESS);
    }

    /** Gives back the coins waiting in the entrance: the notes stay there. */
    public synchronized ResponseType rejectCoinOperation(RequestType request) throws RemoteException {
        Map<Integer, Integer> waiting = readEntrance();
        waiting.keySet().removeIf(fv -> deviceOf(fv) == 2);
        writeEntrance(waiting);
        return answer(new ResponseType(), SUCCESS);
    }

    /** Counts the cash put in the entrance and empties it. */
    public synchronized StartReplenishmentFromEntranceResponseType startReplenishmentFromEntranceOperation(RequestType request)
            throws RemoteException {
        Map<Integer, Integer> cash = readEntrance();
        writeEntrance(new LinkedHashMap<>());
        if (!cash.isEmpty()) {
            cash.forEach((fv, pieces) -> counted.merge(fv, pieces, Integer::sum));
            setStatus(STATUS_COUNTING_REPLENISHMENT, total(counted));
            Element event = new Element("eventReplenishCountChange");
            counted.forEach((fv, pieces) -> event.addContent(denominationElement(fv, pieces)));
            sendCashierEvent(event);
        }
        setStatus(STATUS_WAITING_REPLENISHMENT, total(counted));
        return answer(new StartReplenishmentFromEntranceResponseType(), SUCCESS);
    }

    /** Stores the counted cash in the recycler and answers it. */
    public synchronized EndReplenishmentFromEntranceResponseType endReplenishmentFromEntranceOperation(RequestType request)
            throws RemoteException {
        EndReplenishmentFromEntranceResponseType response = new EndReplenishmentFromEntranceResponseType();
        response.setCash(cash(counted));
        if (!replenishing()) {
            return answer(response, NOT_ALLOWED);
        }
        counted.forEach((fv, pieces) -> recycler.merge(fv, pieces, Integer::sum));
        keepCash();
        counted.clear();
        setStatus(STATUS_IDLE, 0);
        return answer(response, SUCCESS);
    }

    /** Gives the counted cash back. */
    public synchronized ReplenishmentFromEntranceCancelResponseType replenishmentFromEntranceCancelOperation(RequestType request)
            throws RemoteException {
        if (!replenishing()) {
            return answer(new ReplenishmentFromEntranceCancelResponseType(), NOT_ALLOWED);
        }
        counted.clear();
        setStatus(STATUS_IDLE, 0);
        return answer(new ReplenishmentFromEntranceCancelResponseType(), SUCCESS);
    }

    /** Cancels the deposit under way: no cash was taken in, so none is given back. */
    public synchronized CashinCancelResponse cashinCancelOperation(RequestType request) throws RemoteException {
        setStatus(STATUS_IDLE, 0);
        CashinCancelResponseType response = answer(new CashinCancelResponseType(), SUCCESS);
        response.setManualDeposit(BigInteger.ZERO);
        return new CashinCancelResponse(response);
    }

    /** Gives out the denominations listed, or nothing when it does not hold them all. */
    public synchronized ChangeResponse changeOperation(ChangeRequestType request) throws RemoteException {
        DenominationType[] wanted = request.getCash().getDenomination();
        for (DenominationType denomination : wanted) {
            if (recycler.getOrDefault(denomination.getFv().intValue(), 0) < denomination.getPiece().intValue()) {
                return new ChangeResponse(answer(new ChangeResponseType(), SHORTAGE));
            }
        }
        for (DenominationType denomination : wanted) {
            recycler.merge(denomination.getFv().intValue(), -denomination.getPiece().intValue(), Integer::sum);
        }
        keepCash();
        return new ChangeResponse(answer(new ChangeResponseType(), SUCCESS));
    }

    /** Moves to its cassette all but the pieces to leave of each denomination listed. */
    public synchronized CollectResponse collectOperation(CollectRequestType request) throws RemoteException {
        Map<Integer, Integer> collected = new LinkedHashMap<>();
        for (DenominationType leave : request.getCash().getDenomination()) {
            int fv = leave.getFv().intValue();
            int pieces = recycler.getOrDefault(fv, 0) - leave.getPiece().intValue();
            if (pieces > 0) {
                recycler.merge(fv, -pieces, Integer::sum);
                (deviceOf(fv) == 1 ? noteCassette : coinCassette).merge(fv, pieces, Integer::sum);
                collected.put(fv, pieces);
            }
        }
        keepCash();
        CollectResponseType response = answer(new CollectResponseType(), SUCCESS);
        response.setCash(new CashType[]{cash(collected)});
        return new CollectResponse(response);
    }

    // ---------------------------------------------------------------- machine

    private boolean replenishing() {
        return status == STATUS_WAITING_REPLENISHMENT || status == STATUS_COUNTING_REPLENISHMENT;
    }

    private static int deviceOf(int fv) {
        return fv >= NOTES[0] ? 1 : 2;
    }

    /** @param full the pieces at which the unit is full */
    private static int statusOf(int pieces, int full) {
        if (pieces == 0) {
            return 0;
        }
        if (pieces < full / 10) {
            return 1;
        }
        return pieces >= full ? 4 : pieces >= full * 8 / 10 ? 3 : 2;
    }

    private static int total(Map<Integer, Integer> cash) {
        return cash.entrySet().stream().mapToInt(e -> e.getKey() * e.getValue()).sum();
    }

    private static Map<Integer, Integer> read(Path file) throws IOException {
        Map<Integer, Integer> cash = new LinkedHashMap<>();
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 2) {
                    cash.merge(Integer.valueOf(fields[0]), Integer.valueOf(fields[1]), Integer::sum);
                }
            }
        }
        return cash;
    }

    private static void write(Path file, Map<Integer, Integer> cash) throws IOException {
        StringBuilder lines = new StringBuilder();
        cash.forEach((fv, pieces) -> lines.append(fv).append(' ').append(pieces).append('\n'));
        Files.write(file, lines.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private Map<Integer, Integer> readEntrance() throws RemoteException {
        try {
            return read(entrance);
        } catch (IOException | NumberFormatException e) {
            throw new RemoteException("Entrée illisible : " + entrance, e);
        }
    }

    private void writeEntrance(Map<Integer, Integer> cash) throws RemoteException {
        try {
            write(entrance, cash);
        } catch (IOException e) {
            throw new RemoteException("Entrée non modifiable : " + entrance, e);
        }
    }

    /** Keeps the cash of the recycler and of the cassettes, and sends the inventory. */
    private void keepCash() throws RemoteException {
        try {
            Files.createDirectories(machine);
            write(machine.resolve("recycler.txt"), recycler);
            write(machine.resolve("cassette-billets.txt"), noteCassette);
            write(machine.resolve("cassette-pieces.txt"), coinCassette);
        } catch (IOException e) {
            throw new RemoteException("Contenu du monnayeur non enregistré : " + machine, e);
        }
        sendInventory();
    }

    private void setStatus(int newStatus, int amount) {
        if (newStatus != status) {
            status = newStatus;
            Element event = new Element("StatusChangeEvent");
            event.addContent(new Element("Status").setText(String.valueOf(newStatus)));
            event.addContent(new Element("Amount").setText(String.valueOf(amount)));
            event.addContent(new Element("Error").setText("0"));
            event.addContent(new Element("User").setText(user));
            event.addContent(new Element("SeqNo").setText(""));
            send(event);
        }
    }

    /** Sends the inventory that inventoryOperation answers, as an InventoryResponse event. */
    private void sendInventory() {
        InventoryResponseType inventory = inventory();
        Element event = new Element("InventoryResponse");
        event.addContent(new Element("Id").setText(user));
        event.addContent(new Element("SeqNo").setText(""));
        event.addContent(new Element("User").setText(user));
        event.addContent(new Element("Result").setText(inventory.getResult().toString()));
        for (CashType cash : inventory.getCash()) {
            Element cashElement = new Element("Cash").setAttribute("type", cash.getType().toString());
            event.addContent(denominationElements(cashElement, cash.getDenomination()));
        }
        for (CashUnitsType units : inventory.getCashUnits()) {
            Element unitsElement = new Element("CashUnits").setAttribute("devid", units.getDevid().toString());
            for (CashUnitType unit : units.getCashUnit()) {
                Element unitElement = new Element("CashUnit");
                unitElement.setAttribute("unitno", unit.getUnitno().toString());
                unitElement.setAttribute("st", unit.st.toString());
                unitElement.setAttribute("nf", unit.nf.toString());
                unitElement.setAttribute("ne", unit.ne.toString());
                unitElement.setAttribute("max", unit.max.toString());
                unitsElement.addContent(denominationElements(unitElement, unit.getDenomination()));
            }
            event.addContent(unitsElement);
        }
        send(event);
    }

    private void sendCashierEvent(Element event) {
        Element cashierEvent = new Element("GlyCashierEvent");
        cashierEvent.setAttribute("devid", "1");
        cashierEvent.setAttribute("user", user);
        send(cashierEvent.addContent(event));
    }

    /** Sends an event to the registered address, in the background, in order. */
    private void send(Element event) {
        if (eventHost == null) {
            return;
        }
        String host = eventHost;
        int port = eventPort;
        byte[] message = new XMLOutputter().outputString(new Element("BbxEventRequest").addContent(event))
                .getBytes(StandardCharsets.US_ASCII);
        events.execute(() -> {
            try (Socket socket = new Socket(host, port); OutputStream out = socket.getOutputStream()) {
                out.write(message);
                out.write(0);
            } catch (IOException e) {
                System.err.println("Glory stand-in: event not delivered to " + host + ":" + port + " (" + e + ")");
            }
        });
    }

    private StatusType statusType() {
        StatusType statusType = new StatusType();
        statusType.setCode(BigInteger.valueOf(status));
        return statusType;
    }

    private static DenominationType denomination(int fv, int pieces) {
        DenominationType denomination = new DenominationType();
        denomination.setCc("EUR");
        denomination.setFv(BigInteger.valueOf(fv));
        denomination.setDevid(BigInteger.valueOf(deviceOf(fv)));
        denomination.setPiece(BigInteger.valueOf(pieces));
        denomination.setStatus(BigInteger.valueOf(statusOf(pieces, FULL)));
        return denomination;
    }

    private static Element denominationElement(int fv, int pieces) {
        Element element = new Element("Denomination");
        element.setAttribute("cc", "EUR");
        element.setAttribute("fv", String.valueOf(fv));
        element.setAttribute("devid", String.valueOf(deviceOf(fv)));
        element.addContent(new Element("Piece").setText(String.valueOf(pieces)));
        element.addContent(new Element("Status").setText(String.valueOf(statusOf(pieces, FULL))));
        return element;
    }

    private static Element denominationElements(Element parent, DenominationType[] denominations) {
        for (DenominationType denomination : denominations) {
            parent.addContent(denominationElement(denomination.getFv().intValue(), denomination.getPiece().intValue()));
        }
        return parent;
    }

    private static CashType cash(Map<Integer, Integer> pieces) {
        CashType cash = new CashType();
        List<DenominationType> denominations = new ArrayList<>();
        pieces.forEach((fv, count) -> denominations.add(denomination(fv, count)));
        cash.setDenomination(denominations.toArray(new DenominationType[0]));
        return cash;
    }

    private static CashUnitsType cassette(int devid, int unitno, Map<Integer, Integer> contents) {
        CashUnitType unit = new CashUnitType();
        unit.setUnitno(BigInteger.valueOf(unitno));
        int pieces = contents.values().stream().mapToInt(Integer::intValue).sum();
        unit.setSt(BigInteger.valueOf(statusOf(pieces, CASSETTE_FULL)));
        unit.setNf(BigInteger.valueOf(CASSETTE_FULL * 8 / 10));
        unit.setNe(BigInteger.valueOf(CASSETTE_FULL / 10));
        unit.setMax(BigInteger.valueOf(CASSETTE_FULL));
        unit.setDenomination(cash(contents).getDenomination());
        CashUnitsType units = new CashUnitsType();
        units.setDevid(BigInteger.valueOf(devid));
        units.setCashUnit(new CashUnitType[]{unit});
        return units;
    }

    private static <T extends ResponseType> T answer(T response, int result) {
        response.setResult(BigInteger.valueOf(result));
        return response;
    }

    // ---------------------------------------------------------------- cash types

    public static class DenominationType {

        private String cc;
        private BigInteger fv;
        private BigInteger devid;
        private BigInteger piece;
        private BigInteger status;

        public String getCc() {
            return cc;
        }

        public void setCc(String cc) {
            this.cc = cc;
        }

        public BigInteger getFv() {
            return fv;
        }

        public void setFv(BigInteger fv) {
            this.fv = fv;
        }

        public BigInteger getDevid() {
            return devid;
        }

        public void setDevid(BigInteger devid) {
            this.devid = devid;
        }

        public BigInteger getPiece() {
            return piece;
        }

        public void setPiece(BigInteger piece) {
            this.piece = piece;
        }

        public BigInteger getStatus() {
            return status;
        }

        public void setStatus(BigInteger status) {
            this.status = status;
        }
    }

    public static class CashType {

        private BigInteger type;
        private DenominationType[] denomination;

        public BigInteger getType() {
            return type;
        }

        public void setType(BigInteger type) {
            this.type = type;
        }

        public DenominationType[] getDenomination() {
            return denomination;
        }

        public void setDenomination(DenominationType[] denomination) {
            this.denomination = denomination;
        }
    }

    public static class CashUnitType {

        private BigInteger unitno;
        private BigInteger st;
        private BigInteger nf;
        private BigInteger ne;
        private BigInteger max;
        private DenominationType[] denomination;

        public BigInteger getUnitno() {
            return unitno;
        }

        public void setUnitno(BigInteger unitno) {
            this.unitno = unitno;
        }

        public void setSt(BigInteger st) {
            this.st = st;
        }

        public void setNf(BigInteger nf) {
            this.nf = nf;
        }

        public void setNe(BigInteger ne) {
            this.ne = ne;
        }

        public void setMax(BigInteger max) {
            this.max = max;
        }

        public DenominationType[] getDenomination() {
            return denomination;
        }

        public void setDenomination(DenominationType[] denomination) {
            this.denomination = denomination;
        }
    }

    public static class CashUnitsType {

        private BigInteger devid;
        private CashUnitType[] cashUnit;

        public BigInteger getDevid() {
            return devid;
        }

        public void setDevid(BigInteger devid) {
            this.devid = devid;
        }

        public CashUnitType[] getCashUnit() {
            return cashUnit;
        }

        public void setCashUnit(CashUnitType[] cashUnit) {
            this.cashUnit = cashUnit;
        }
    }

    public static class StatusType {

        private BigInteger code;

        public BigInteger getCode() {
            return code;
        }

        public void setCode(BigInteger code) {
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- requests

    /** What every request carries: who sends it and its sequence number. */
    public static class RequestType {

        private String id;
        private String seqNo;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSeqNo() {
            return seqNo;
        }

        public void setSeqNo(String seqNo) {
            this.seqNo = seqNo;
        }
    }

    public static class RegisterEventRequestType extends RequestType {

        private String url;
        private BigInteger port;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public BigInteger getPort() {
            return port;
        }

        public void setPort(BigInteger port) {
            this.port = port;
        }
    }

    public static class UnitRequestType extends RequestType {

        private BigInteger devid;

        public BigInteger getDevid() {
            return devid;
        }

        public void setDevid(BigInteger devid) {
            this.devid = devid;
        }
    }

    public static class PowerControlRequestType extends RequestType {

        private BigInteger type;

        public BigInteger getType() {
            return type;
        }

        public void setType(BigInteger type) {
            this.type = type;
        }
    }

    public static class CollectRequestType extends RequestType {

        private BigInteger option;
        private CashType cash;

        public BigInteger getOption() {
            return option;
        }

        public void setOption(BigInteger option) {
            this.option = option;
        }

        public CashType getCash() {
            return cash;
        }

        public void setCash(CashType cash) {
            this.cash = cash;
        }
    }

    public static class ChangeRequestType extends RequestType {

        private BigInteger amount;
        private CashType cash;

        public BigInteger getAmount() {
            return amount;
        }

        public void setAmount(BigInteger amount) {
            this.amount = amount;
        }

        public CashType getCash() {
            return cash;
        }

        public void setCash(CashType cash) {
            this.cash = cash;
        }
    }

    // ---------------------------------------------------------------- responses

    /** What every response carries: its result code, 0 for a success. */
    public static class ResponseType {

        private BigInteger result;

        public BigInteger getResult() {
            return result;
        }

        public void setResult(BigInteger result) {
            this.result = result;
        }
    }

    public static class StatusResponseType extends ResponseType {

        private StatusType status;

        public StatusType getStatus() {
            return status;
        }

        public void setStatus(StatusType status) {
            this.status = status;
        }
    }

    public static class ResetResponseType extends StatusResponseType {
    }

    public static class InventoryResponseType extends ResponseType {

        private String id;
        private String seqNo;
        private String user;
        private CashType[] cash;
        private CashUnitsType[] cashUnits;

        public void setId(String id) {
            this.id = id;
        }

        public void setSeqNo(String seqNo) {
            this.seqNo = seqNo;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public CashType[] getCash() {
            return cash;
        }

        public void setCash(CashType[] cash) {
            this.cash = cash;
        }

        public CashUnitsType[] getCashUnits() {
            return cashUnits;
        }

        public void setCashUnits(CashUnitsType[] cashUnits) {
            this.cashUnits = cashUnits;
        }
    }

    public static class PowerControlResponseType extends ResponseType {
    }

    public static class LockUnitResponseType extends ResponseType {
    }

    public static class UnLockUnitResponseType extends ResponseType {
    }

    public static class StartReplenishmentFromEntranceResponseType extends ResponseType {
    }

    public static class ReplenishmentFromEntranceCancelResponseType extends ResponseType {
    }

    public static class EndReplenishmentFromEntranceResponseType extends ResponseType {

        private CashType cash;

        public CashType getCash() {
            return cash;
        }

        public void setCash(CashType cash) {
            this.cash = cash;
        }
    }

    public static class CollectResponseType extends ResponseType {

        private CashType[] cash;

        public CashType[] getCash() {
            return cash;
        }

        public void setCash(CashType[] cash) {
            this.cash = cash;
        }
    }

    public static class ChangeResponseType extends ResponseType {
    }

    public static class CashinCancelResponseType extends ResponseType {

        private BigInteger manualDeposit;

        public BigInteger getManualDeposit() {
            return manualDeposit;
        }

        public void setManualDeposit(BigInteger manualDeposit) {
            this.manualDeposit = manualDeposit;
        }
    }

    // ---------------------------------------------------------------- response elements

    public static class StatusResponse {

        private final StatusResponseType statusResponse;

        public StatusResponse(StatusResponseType statusResponse) {
            this.statusResponse = statusResponse;
        }

        public StatusResponseType getStatusResponse() {
            return statusResponse;
        }
    }

    public static class ResetResponse {

        private final ResetResponseType resetResponse;

        public ResetResponse(ResetResponseType resetResponse) {
            this.resetResponse = resetResponse;
        }

        public ResetResponseType getResetResponse() {
            return resetResponse;
        }
    }

    public static class InventoryResponse {

        private final InventoryResponseType inventoryResponse;

        public InventoryResponse(InventoryResponseType inventoryResponse) {
            this.inventoryResponse = inventoryResponse;
        }

        public InventoryResponseType getInventoryResponse() {
            return inventoryResponse;
        }
    }

    public static class LockUnitResponse {

        private final LockUnitResponseType lockUnitResponse;

        public LockUnitResponse(LockUnitResponseType lockUnitResponse) {
            this.lockUnitResponse = lockUnitResponse;
        }

        public LockUnitResponseType getLockUnitResponse() {
            return lockUnitResponse;
        }
    }

    public static class UnLockUnitResponse {

        private final UnLockUnitResponseType unLockUnitResponse;

        public UnLockUnitResponse(UnLockUnitResponseType unLockUnitResponse) {
            this.unLockUnitResponse = unLockUnitResponse;
        }

        public UnLockUnitResponseType getUnLockUnitResponse() {
            return unLockUnitResponse;
        }
    }

    public static class CollectResponse {

        private final CollectResponseType collectResponse;

        public CollectResponse(CollectResponseType collectResponse) {
            this.collectResponse = collectResponse;
        }

        public CollectResponseType getCollectResponse() {
            return collectResponse;
        }
    }

    public static class ChangeResponse {

        private final ChangeResponseType changeResponse;

        public ChangeResponse(ChangeResponseType changeResponse) {
            this.changeResponse = changeResponse;
        }

        public ChangeResponseType getChangeResponse() {
            return changeResponse;
        }
    }

    public static class CashinCancelResponse {

        private final CashinCancelResponseType cashinCancelResponse;

        public CashinCancelResponse(CashinCancelResponseType cashinCancelResponse) {
            this.cashinCancelResponse = cashinCancelResponse;
        }

        public CashinCancelResponseType getCashinCancelResponse() {
            return cashinCancelResponse;
        }
    }

    // ---------------------------------------------------------------- verification requests

    public static class RequireVerifyInfosType {

        /**
         * Nothing in this stub fills the verification types, so each of their getters gives null
         * here, while the client fills them from the machine's answers.
         */
        private RequireVerifyDenominationInfosType requireVerifyDenominationInfos;
        private RequireVerifyCollectionContainerInfosType requireVerifyCollectionContainerInfos;
        private RequireVerifyMixStackerInfosType requireVerifyMixStackerInfos;

        public RequireVerifyDenominationInfosType getRequireVerifyDenominationInfos() {
            return requireVerifyDenominationInfos;
        }

        public RequireVerifyCollectionContainerInfosType getRequireVerifyCollectionContainerInfos() {
            return requireVerifyCollectionContainerInfos;
        }

        public RequireVerifyMixStackerInfosType getRequireVerifyMixStackerInfos() {
            return requireVerifyMixStackerInfos;
        }
    }

    public static class RequireVerifyDenominationInfosType {

        private RequireVerifyDenominationType[] requireVerifyDenomination;

        public RequireVerifyDenominationType[] getRequireVerifyDenomination() {
            return requireVerifyDenomination;
        }
    }

    public static class RequireVerifyCollectionContainerInfosType {

        private RequireVerifyCollectionContainerType[] requireVerifyCollectionContainer;

        public RequireVerifyCollectionContainerType[] getRequireVerifyCollectionContainer() {
            return requireVerifyCollectionContainer;
        }
    }

    public static class RequireVerifyMixStackerInfosType {

        private RequireVerifyMixStackerType[] requireVerifyMixStacker;

        public RequireVerifyMixStackerType[] getRequireVerifyMixStacker() {
            return requireVerifyMixStacker;
        }
    }

    /** A unit's verification request: devid, and val 1 when it asks for one. */
    public static class RequireVerifyType {

        private BigInteger devid;
        private BigInteger val;

        public BigInteger getDevid() {
            return devid;
        }

        public BigInteger getVal() {
            return val;
        }
    }

    public static class RequireVerifyDenominationType extends RequireVerifyType {

        private CashType cash;

        public CashType getCash() {
            return cash;
        }
    }

    public static class RequireVerifyCollectionContainerType extends RequireVerifyType {
    }

    public static class RequireVerifyMixStackerType extends RequireVerifyType {
    }
}
