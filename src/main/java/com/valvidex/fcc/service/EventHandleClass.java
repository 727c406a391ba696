/*
 * Listens on one TCP port for event messages from a cash-handling device, splits the incoming byte
 * stream into NUL-terminated XML messages, and turns each message into calls on an IUserInterface.
 * The constructor opens a ServerSocket shared by all instances and stores the interface in a
 * static field. run then accepts one connection at a time and reads it until the peer closes or
 * stop sets killSocket. Each complete message goes to CheckRecvComand, which dispatches on the
 * names of the root's children (StatusChangeEvent, GlyCashierEvent, InventoryResponse) and uses
 * the three lookup methods to turn numeric IDs into display text. callRun clears the stop flags
 * and runs the loop on the calling thread, while stop sets those flags so the loop leaves the
 * current connection and then idles.
 */
package com.valvidex.fcc.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Implements Runnable so the listener loop can run on its own thread; run returns at once unless
 * some constructor call has opened the shared server socket.
 */
public class EventHandleClass implements Runnable {

    /**
     * Static, so every instance reports to the interface passed to the most recent constructor or
     * setpFrm call.
     */
    private static IUserInterface pFrm;                 // Main Class

    /**
     * Checked only before each accept; while it is false, the outer loop polls it every three
     * seconds instead of accepting a new connection.
     */
    private boolean doRun = true;
    /**
     * Static and created at most once, by the first constructor call that binds successfully;
     * later instances reuse it, and a bind failure leaves it null, which makes run return
     * immediately.
     */
    private static ServerSocket serverSocket;
    /**
     * True when the end-of-stream branch has already closed the socket, so the outer loop skips
     * its own close; reset to false for each new connection.
     */
    boolean closeSock = false;
    /**
     * Ends the read loop for the current connection, but it is tested only after a read returns,
     * so a blocked read is not cut short; callRun resets it.
     */
    boolean killSocket = false;
    /**
     * The connection currently being read; replaced on each accept and checked by stop.
     */
    Socket socket;

    /**
     * Stores the interface statically and opens the event port only once; a bind failure is only
     * logged, so the object is still created.
     */
    public EventHandleClass(IUserInterface frm) {           // Constructor
        pFrm = frm;
        try {
            if (serverSocket == null) {
                serverSocket = new ServerSocket(FCCClient.EVENT_PORT);
            }
        } catch (IOException ex) {
            Logger.getLogger(EventHandleClass.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Main method for the Event Handle Thread
    // There are three commands that can be received:
    // a. GlyCashierEvent
    // b. StatusChangeEvent
    // c. InventoryResponse
    @Override
    public void run() {
        // Reset to zero for each accepted connection and passed to the parser with every message.
        long nEventRecvCount = 0;
        try {

            System.out.println("Start Thread!");
            if (serverSocket == null) {
                return;     // the port could not be opened: logged by the constructor
            }

            // stop never ends this loop, it only makes it idle; only an IOException or an
            // interruption escaping to the handlers below ends run.
            while (true) {

                // While stopped, sleep in three-second steps and check again instead of accepting;
                // an interrupt during the sleep leaves run through the InterruptedException
                // handler.
                if (!doRun) {
                    Thread.sleep(3000);
                    continue;
                }
                // Blocks until a client connects; doRun is not checked again while this call is
                // blocked.
                socket = serverSocket.accept();
                System.out.println("accepted");
                nEventRecvCount = 0;
                // A fresh connection is not yet closed, so the outer loop will close it unless the
                // read loop does.
                closeSock = false;

                /* Creation of a Byte stream from the Socket */
                InputStream in = socket.getInputStream();
                int resSize = 0;
                // cmd carries the unterminated tail of one read into the next, so a message split
                // across two reads is reassembled before it is parsed.
                String cmd = "";
                // Each pass reads one chunk; the loop exits on a read error, at end of stream, or
                // when killSocket is found set after a read.
                do {
                    // A new buffer, sized to the socket's current receive buffer, is allocated for
                    // every read.
                    byte[] bytes = new byte[socket.getReceiveBufferSize()];
                    try {
                        // A read failure ends only this connection; closeSock stays false, so the
                        // socket is closed after the loop.
                        resSize = in.read(bytes, 0, socket.getReceiveBufferSize());
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                    // read() returns -1 once the client has closed the connection
                    if (resSize <= 0) {
                        System.out.println("size is 0");
                        // Marks the socket as already closed so the close after the loop is
                        // skipped; any unterminated text still in cmd is dropped with the
                        // connection.
                        closeSock = true;
                        socket.close();
                        break;
                    }
                    // s marks where the current message starts in this buffer, and e scans for its
                    // NUL terminator.
                    int s = 0, e = 0;
                    // Example: a read of A B NUL C D gives resSize 5; at e=2 the text AB is
                    // dispatched and s becomes 3, and at e=4 the tail CD is kept, so a following
                    // read of E NUL dispatches CDE.
                    for (e = 0; e < resSize; e++) {
                        // Each command is sent back to CheckRecvCommand As String
                        if (bytes[e] == 0) {
                            // Bytes from s up to, but not including, the NUL are decoded as
                            // US-ASCII and appended to any tail left from the previous read.
                            cmd += new String(bytes, s, e - s, Charset.forName("US-ASCII"));
                            System.out.println(cmd);
                            // Each complete message is parsed on this thread before scanning goes
                            // on, so a slow interface call delays reading of the next message.
                            CheckRecvComand(cmd, nEventRecvCount);
                            // Skip past the NUL so the next message starts after it.
                            s = e + 1;
                            cmd = "";
                        } else if (e == resSize - 1) {
                            cmd += new String(bytes, s, e - s + 1, Charset.forName("US-ASCII"));
                        }
                    }
                } while (killSocket != true);    //클라이언트와 연결이 끊어질때까지 Event Data를 받습니다.
                // Close here unless the end-of-stream branch already did; this covers a read error
                // and a stop request.
                if (closeSock != true) {
                    socket.close();
                }
            }
        } catch (IOException e1) {
            // An accept or socket error ends run entirely; the outer loop is not restarted.
            e1.printStackTrace();
        } catch (InterruptedException ex) {
            Logger.getLogger(EventHandleClass.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Clears both stop flags and then runs the listener loop on the calling thread, so this call
     * does not return until run does.
     */
    public void callRun() {
        doRun = true;
        killSocket = false;
        System.out.println("callRun");
        run();
    }

    /**
     * Only sets flags. It neither closes the socket nor interrupts a blocked accept or read, so
     * the listener notices when its current read returns or on its next outer-loop pass.
     */
    public void stop() {
        System.out.println("callstopp");
        // If a connection is still open, make sure the outer loop closes it after the read loop
        // ends.
        if ((this.socket != null) && (!this.socket.isClosed())) {
            this.closeSock = false;
        }
        killSocket = true;
        doRun = false;
        System.out.println("callStoop");
    }

    // This is the main part of the program.  It reads an event notification and figures
    // out which event the DRM has experienced.  There are three kinds events:
    // 1) StatusChangeEvent
    // 2) GlyCashierEvent
    // 3) InventoryResponse
    // <editor-fold defaultstate="collapsed" desc="CheckRecvComand">
    private void CheckRecvComand(String returndata, long nEventRecvCount) {

        // Parses one message as XML and handles every child of its root in document order, so one
        // message may carry several events. Only IOException, NumberFormatException and
        // JDOMException are caught and printed; other runtime exceptions, such as those from a
        // missing child element, propagate into run, which does not catch them.
        try {
            String strOutput = "";
            Element node;
            Document doc = null;
            SAXBuilder adapter = new SAXBuilder();
            // The data comes from the network: do not resolve external entities
            adapter.setFeature("http://xml.org/sax/features/external-general-entities", false);
            adapter.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            StringReader sr = new StringReader(returndata);
            doc = adapter.build(sr);
            // Only direct children of the root are dispatched, and the root's own name is not
            // checked.
            List list = doc.getRootElement().getChildren();
            Iterator ite;
            String strName;

            // Start of StatusChangeEvent Processing
            System.out.println("---------------CheckRecvComand ");

            for (ite = list.iterator(); ite.hasNext();) {
                node = (Element) ite.next();
                strName = node.getName();
                if (strName.equals("StatusChangeEvent")) {
                    // Status is parsed again in each comparison; non-numeric text throws
                    // NumberFormatException, which the catch below prints, and the rest of this
                    // message is abandoned.
                    Element nodeStatus = node.getChild("Status");           // Status as Integer
                    Element nodeAmount = node.getChild("Amount");
                    Element nodeError = node.getChild("Error");
                    Element nodeUser = node.getChild("User");
                    Element nodeSeqNo = node.getChild("SeqNo");
                    // The following statuses are processed exactly the same:
                    //    3, 4 and 17 show a cash in amount
                    if ((Integer.parseInt(nodeStatus.getText()) == 3)
                            || (Integer.parseInt(nodeStatus.getText()) == 4)
                            || (Integer.parseInt(nodeStatus.getText()) == 17)) {
                        // Amount is divided by 100 before formatting with the interface's shared
                        // decimalFormat, so 12550 becomes 125.5.
                        double dblCashin = Double.parseDouble(nodeAmount.getText()) / 100.00;
                        pFrm.setDeposit(IUserInterface.decimalFormat.format(dblCashin));
                    } // End of processing for 3/4/17
                    else if (Integer.parseInt(nodeStatus.getText()) == 5) {
                        // Nothing to do.
                    } // End of processing for 5

                    // This check runs for every status, after the deposit branch and independently
                    // of it.
                    if (pFrm.getRepFCState() && (Integer.parseInt(nodeStatus.getText()) == 1)) {
                        pFrm.startRepFC();
                    }
                    // Guidance is updated for every status, including 5 and the deposit statuses,
                    // with both the text from getStatusString and the numeric code.
                    pFrm.setGuidance(pFrm.getStatusString(Integer.parseInt(nodeStatus.getText())), Integer.parseInt(nodeStatus.getText()));
                }        // End of processing of StatusChangeEvent

                // En of StatusChangeEvent Handling:
                // ***************************************************************************
                // Beginning of GlyCashierEvent Handler
                else if (strName.equals("GlyCashierEvent")) {

                    strOutput = "";

                    // A missing or non-numeric devid makes Integer.parseInt throw
                    // NumberFormatException, which ends processing of the whole message.
                    String sDevID = node.getAttributeValue("devid");
                    int devId = Integer.parseInt(sDevID);

                    String user = node.getAttributeValue("user");
                    List nEventTypeNodes = node.getChildren();          // The actual Event

                    Iterator i_ev = nEventTypeNodes.iterator();
                    // Only the first child element is treated as the event; an event with no
                    // children throws NoSuchElementException, which this method does not catch.
                    Element nEventTypeNode = (Element) i_ev.next();
                    String strEventName = nEventTypeNode.getName();

                    // Note: Events also the following eventPowerOffOnRequest, eventDownloadProgress, eventLogreadProgress
                    // Note: They are not reported.
                    if (strEventName.equals("eventCassetteInventoryOnRemoval")) {

                        // Denomination elements from every Cash child are merged into one list, in
                        // document order, and passed in a single call to setInventoryCassette.
                        List<Element> cash = nEventTypeNode.getChildren("Cash");
                        List<Element> nodeListDenomi = new ArrayList<>();
                        cash.forEach(element -> {
                            nodeListDenomi.addAll(element.getChildren("Denomination"));
                        });
                        pFrm.setInventoryCassette(devId, nodeListDenomi);

                    } else if (strEventName.equals("eventWaitForRemoving")) {
                        // Position events take their first child as the numeric position ID and
                        // display it through GetDevicePositionIDString.
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();      // Each GlyCashierEvent has DevicePositionID
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "WaitForRemoving " + strIDName);
                    } else if (strEventName.equals("eventRemoved")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next(); // Each GlyCashierEvent has DevicePositionID
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, strIDName + " enlevée");
                    } else if (strEventName.equals("eventStatusChange")) {
                        // This branch uses GetDeviceStatusIDString instead and shows only the
                        // looked-up text.
                        Element nDeviceStatusID = (Element) nEventTypeNode.getChildren().iterator().next();          // Only has status no DevicePositionID
                        String strIDName = GetDeviceStatusIDString(nDeviceStatusID.getText());
                        pFrm.setStatus(devId, strIDName);
                    } else if (strEventName.equals("eventEmpty")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();          // Each GlyCashierEvent has DevicePositionID
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        System.out.println("______________________________________________" + strIDName);
                        pFrm.setStatus(devId, strIDName + " vide ");
                    } else if (strEventName.equals("eventLow")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, strIDName + " presque vide ");
                    } else if (strEventName.equals("eventExist")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, strIDName + " exist ");
                    } else if (strEventName.equals("eventHigh")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, strIDName + " trop plein ");
                    } else if (strEventName.equals("eventFull")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, strIDName + " plein");
                    } else if (strEventName.equals("eventMissing")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, strIDName + " Manquant");
                    } else if (strEventName.equals("eventDepositCountChange")) {
                        System.out.println("Depositing...");
                    } else if (strEventName.equals("eventReplenishCountChange")) {
                        System.out.println("Replenishing...");
                        // Here Denomination children are taken directly from the event element,
                        // not from Cash children as in the cassette inventory branch.
                        List<Element> nodeListDenomi = nEventTypeNode.getChildren("Denomination");
                        pFrm.setReplenishCounting(nodeListDenomi);
                    } else if (strEventName.equals("eventDepositCountMonitor")) {
                        System.out.println("eventDepositCountMonitor...");
                        // Reported through the same setReplenishCounting call as a replenish count
                        // change.
                        List<Element> nodeListDenomi = nEventTypeNode.getChildren("Denomination");
                        pFrm.setReplenishCounting(nodeListDenomi);
                    } else if (strEventName.equals("eventError")) {
                        // The error code is the first child and the URL the second; an event with
                        // fewer than two children throws NoSuchElementException.
                        Iterator ite2 = nEventTypeNode.getChildren().iterator();
                        Element nErrorCode = (Element) ite2.next();
                        Element nURL = (Element) ite2.next();
                        pFrm.setStatus(devId, "Error " + nErrorCode.getText());
                        // The decimal code is shown as is, then converted to hex and left-padded
                        // with zeros to four digits, so 255 becomes ff and then 00ff. Longer hex
                        // values are neither padded nor cut, and a negative code, which
                        // toHexString renders as eight digits, is also left unpadded.
                        String errCode = Integer.toHexString(Integer.parseInt(nErrorCode.getText()));
                        int padCount = 4 - errCode.length();
                        for (int i = 1; i <= padCount; i++) {
                            errCode = "0" + errCode;
                        }
                        // The recovery screen opens only when the URL element has text.
                        if (nURL.getText() != null && nURL.getText().length() > 0) {
                            pFrm.showRecoveryScreen(errCode, nURL.getText());
                        }

                    } else if (strEventName.equals("eventCassetteInserted")) {
                        // The cassette ID text is shown as received, with no lookup.
                        Element nCassetteID = (Element) nEventTypeNode.getChildren().iterator().next();
                        pFrm.setStatus(devId, "CassetteInserted " + nCassetteID.getText());
                    } else if (strEventName.equals("eventPowerOffOnRequest") || strEventName.equals("eventDownloadProgress") || strEventName.equals("eventLogreadProgress")) {
                        // Do nothing.
                    } else if (strEventName.equals("eventRequireVerifyDenomination")) {
                        // The first child is taken as the Cash element. Label 3 is set once for
                        // the device, then label 1 once per child of Cash, each time with that
                        // child's fv attribute.
                        Element nCash = (Element) nEventTypeNode.getChildren().iterator().next();
                        pFrm.setWarningLabel(3, sDevID, "");
                        for (Iterator ite2 = nCash.getChildren().iterator(); ite2.hasNext();) {                    //Denomination
                            Element denomi = (Element) ite2.next();
                            String fv = denomi.getAttributeValue("fv");
                            pFrm.setWarningLabel(1, sDevID, fv);
                        }
                    } else if (strEventName.equals("eventRequireVerifyCollectionContainer")) {
                        // The remaining verify and exact events each set one warning label for the
                        // device with no detail text, and their numeric codes are passed to the
                        // interface as they stand.
                        pFrm.setWarningLabel(2, sDevID, "");
                    } else if (strEventName.equals("eventRequireVerifyMixStacker")) {
                        pFrm.setWarningLabel(5, sDevID, "");
                    } else if (strEventName.equals("eventExactDenomination")) {
                        pFrm.setWarningLabel(3, sDevID, "");
                    } else if (strEventName.equals("eventExactCollectionContainer")) {
                        pFrm.setWarningLabel(4, sDevID, "");
                    } else if (strEventName.equals("eventExactMixStacker")) {
                        pFrm.setWarningLabel(6, sDevID, "");
                    } else if (strEventName.equals("eventWaitForOpening")) {
                        // Door events take their first child as a door ID and display it through
                        // GetDoorIDString.
                        Element nDoorID = (Element) nEventTypeNode.getChildren().iterator().next();              // Only has door ID no device position ID
                        String strIDName = GetDoorIDString(nDoorID.getText());
                        pFrm.setStatus(devId, "en attent de l'ouverture " + strIDName);
                    } else if (strEventName.equals("eventOpened")) {
                        Element nDoorID = (Element) nEventTypeNode.getChildren().iterator().next();              // Only has door ID no device position ID
                        String strIDName = GetDoorIDString(nDoorID.getText());
                        pFrm.setStatus(devId, strIDName + " ouvert");
                    } else if (strEventName.equals("eventClosed")) {
                        Element nDoorID = (Element) nEventTypeNode.getChildren().iterator().next();              // Only has door ID no device position ID
                        String strIDName = GetDoorIDString(nDoorID.getText());
                        pFrm.setStatus(devId, strIDName + " fermé");
                        // Of the door events, only eventClosed also calls setLocked; eventLocked
                        // only updates the status.
                        pFrm.setLocked(devId);
                    } else if (strEventName.equals("eventLocked")) {
                        Element nDoorID = (Element) nEventTypeNode.getChildren().iterator().next();              // Only has door ID no device position ID
                        String strIDName = GetDoorIDString(nDoorID.getText());
                        pFrm.setStatus(devId, strIDName + " vérouillé");
                    } else if (strEventName.equals("eventWaitForInsertion")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Attendre l'insertion à " + strIDName);
                    } else {                                                                // Other event names.
                        // Unrecognised events only record their name in a local string; the
                        // interface is not called.
                        strOutput = "";
                        strOutput = strOutput + strEventName + "\n";
                    }

                }        // End of processing for GlyCashierEvent

                // Start of processing for InventoryResponses
                else if (strName.equals("InventoryResponse")) {
                    System.out.println("//SetInventory");
                    // The whole InventoryResponse element is passed on, so the interface reads its
                    // structure itself; root children with any other name are ignored.
                    pFrm.setEventInventory(node);
                }
            } // end of iterator
        } catch (IOException | NumberFormatException | JDOMException e1) {
            // The error is printed and the remaining children of this message are skipped; run
            // goes on reading the connection.
            e1.printStackTrace();
        }
    }

    /**
     * Parses a message the same way as CheckRecvComand but with English status prefixes and a
     * narrower set of events. It has no cassette-inventory or deposit-monitor handling, ignores
     * count changes, and does not call setLocked when a door closes. Because it also catches every
     * Exception, a missing element or a malformed event is printed rather than propagated. Unknown
     * root children build a summary text that includes nEventRecvCount.
     */
    private void CheckRecvComand2(String returndata, long nEventRecvCount) {
        // <editor-fold defaultstate="collapsed" desc="CheckRecvComand">
        try {
            String strOutput = "";
            Element node;
            Document doc = null;
            SAXBuilder adapter = new SAXBuilder();
            // The data comes from the network: do not resolve external entities
            adapter.setFeature("http://xml.org/sax/features/external-general-entities", false);
            adapter.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = adapter.build(new StringReader(returndata));
            List list = doc.getRootElement().getChildren();
            Iterator ite;
            String strName;
            // <editor-fold defaultstate="collapsed" desc="StatusChangeEvent Handler">
            for (ite = list.iterator(); ite.hasNext();) {
                node = (Element) ite.next();
                strName = node.getName();
                // This StatusChangeEvent branch matches the one in CheckRecvComand: deposit
                // amounts are divided by 100, startRepFC is called on status 1 when getRepFCState
                // is true, and guidance is updated for every status.
                if (strName.equals("StatusChangeEvent")) {
                    Element nodeStatus = node.getChild("Status");           // Status as Integer
                    Element nodeAmount = node.getChild("Amount");
                    Element nodeError = node.getChild("Error");
                    Element nodeUser = node.getChild("User");
                    Element nodeSeqNo = node.getChild("SeqNo");
                    // The following statuses are processed exactly the same:
                    //    3, 4 and 17 show a cash in amount
                    if ((Integer.parseInt(nodeStatus.getText()) == 3) || (Integer.parseInt(nodeStatus.getText()) == 4) || (Integer.parseInt(nodeStatus.getText()) == 17)) {
                        double dblCashin = Double.parseDouble(nodeAmount.getText()) / 100.00;
                        pFrm.setDeposit(IUserInterface.decimalFormat.format(dblCashin));

                    } else if (Integer.parseInt(nodeStatus.getText()) == 5) {
                        // Nothing to do.
                    }

                    if (pFrm.getRepFCState() && (Integer.parseInt(nodeStatus.getText()) == 1)) {
                        pFrm.startRepFC();
                    }
                    pFrm.setGuidance(pFrm.getStatusString(Integer.parseInt(nodeStatus.getText())), Integer.parseInt(nodeStatus.getText()));
                } // </editor-fold>
                //************************************************************************************************************* */
                // <editor-fold defaultstate="collapsed" desc="Glycashier Event Handler">

                else if (strName.equals("GlyCashierEvent")) {

                    strOutput = "";

                    // As in CheckRecvComand, devid must be numeric; here the failure falls to the
                    // catch-all handler.
                    String sDevID = node.getAttributeValue("devid");
                    int devId = Integer.parseInt(sDevID);

                    String user = node.getAttributeValue("user");
                    List nEventTypeNodes = node.getChildren();          // The actual Event

                    Iterator i_ev = nEventTypeNodes.iterator();
                    Element nEventTypeNode = (Element) i_ev.next();
                    String strEventName = nEventTypeNode.getName();

                    // Status texts here are an English prefix followed by the looked-up name, for
                    // example Missing followed by the position name.
                    if (strEventName.equals("eventWaitForRemoving")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();      // Each GlyCashierEvent has DevicePositionID
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "WaitForRemoving " + strIDName);
                    } else if (strEventName.equals("eventRemoved")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next(); // Each GlyCashierEvent has DevicePositionID
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Removed " + strIDName);
                    } else if (strEventName.equals("eventStatusChange")) {
                        Element nDeviceStatusID = (Element) nEventTypeNode.getChildren().iterator().next();          // Only has status no DevicePositionID
                        String strIDName = GetDeviceStatusIDString(nDeviceStatusID.getText());
                        pFrm.setStatus(devId, "StatusChange " + strIDName);
                    } else if (strEventName.equals("eventEmpty")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();          // Each GlyCashierEvent has DevicePositionID
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Empty " + strIDName);
                    } else if (strEventName.equals("eventLow")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Near Empty " + strIDName);
                    } else if (strEventName.equals("eventExist")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Exist " + strIDName);
                    } else if (strEventName.equals("eventHigh")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "High " + strIDName);
                    } else if (strEventName.equals("eventFull")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Full " + strIDName);
                    } else if (strEventName.equals("eventMissing")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Missing " + strIDName);
                    } else if (strEventName.equals("eventDepositCountChange") || strEventName.equals("eventReplenishCountChange")) {
                        // Do nothing.
                    } else if (strEventName.equals("eventError")) {
                        Iterator ite2 = nEventTypeNode.getChildren().iterator();
                        Element nErrorCode = (Element) ite2.next();
                        Element nURL = (Element) ite2.next();
                        pFrm.setStatus(devId, "Error " + nErrorCode.getText());
                        // Same four-digit hex padding as in CheckRecvComand, with the recovery
                        // screen again shown only when the URL has text.
                        String errCode = Integer.toHexString(Integer.parseInt(nErrorCode.getText()));
                        int padCount = 4 - errCode.length();
                        for (int i = 1; i <= padCount; i++) {
                            errCode = "0" + errCode;
                        }
                        if (nURL.getText() != null && nURL.getText().length() > 0) {
                            pFrm.showRecoveryScreen(errCode, nURL.getText());
                        }

                    } else if (strEventName.equals("eventCassetteInserted")) {
                        Element nCassetteID = (Element) nEventTypeNode.getChildren().iterator().next();
                        pFrm.setStatus(devId, "CassetteInserted " + nCassetteID.getText());
                    } else if (strEventName.equals("eventPowerOffOnRequest") || strEventName.equals("eventDownloadProgress") || strEventName.equals("eventLogreadProgress")) {
                        // Do nothing.
                    } else if (strEventName.equals("eventRequireVerifyDenomination")) {
                        Element nCash = (Element) nEventTypeNode.getChildren().iterator().next();
                        pFrm.setWarningLabel(3, sDevID, "");
                        for (Iterator ite2 = nCash.getChildren().iterator(); ite2.hasNext();) {                    //Denomination
                            Element denomi = (Element) ite2.next();
                            String fv = denomi.getAttributeValue("fv");
                            pFrm.setWarningLabel(1, sDevID, fv);
                        }
                    } else if (strEventName.equals("eventRequireVerifyCollectionContainer")) {
                        pFrm.setWarningLabel(2, sDevID, "");
                    } else if (strEventName.equals("eventRequireVerifyMixStacker")) {
                        pFrm.setWarningLabel(5, sDevID, "");
                    } else if (strEventName.equals("eventExactDenomination")) {
                        pFrm.setWarningLabel(3, sDevID, "");
                    } else if (strEventName.equals("eventExactCollectionContainer")) {
                        pFrm.setWarningLabel(4, sDevID, "");
                    } else if (strEventName.equals("eventExactMixStacker")) {
                        pFrm.setWarningLabel(6, sDevID, "");
                    } else if (strEventName.equals("eventWaitForOpening")) {
                        Element nDoorID = (Element) nEventTypeNode.getChildren().iterator().next();              // Only has door ID no device position ID
                        String strIDName = GetDoorIDString(nDoorID.getText());
                        pFrm.setStatus(devId, "WaitForOpening " + strIDName);
                    } else if (strEventName.equals("eventOpened")) {
                        Element nDoorID = (Element) nEventTypeNode.getChildren().iterator().next();              // Only has door ID no device position ID
                        String strIDName = GetDoorIDString(nDoorID.getText());
                        pFrm.setStatus(devId, "Opened " + strIDName);
                    } else if (strEventName.equals("eventClosed")) {
                        Element nDoorID = (Element) nEventTypeNode.getChildren().iterator().next();              // Only has door ID no device position ID
                        String strIDName = GetDoorIDString(nDoorID.getText());
                        // Unlike CheckRecvComand, closing a door does not call setLocked.
                        pFrm.setStatus(devId, "Closed " + strIDName);
                    } else if (strEventName.equals("eventLocked")) {
                        Element nDoorID = (Element) nEventTypeNode.getChildren().iterator().next();              // Only has door ID no device position ID
                        String strIDName = GetDoorIDString(nDoorID.getText());
                        pFrm.setStatus(devId, "Locked " + strIDName);
                    } else if (strEventName.equals("eventWaitForInsertion")) {
                        Element nDevicePositionID = (Element) nEventTypeNode.getChildren().iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "WaitForInsertion " + strIDName);
                    } else {                                                                // Other event names.
                        strOutput = "";
                        strOutput = strOutput + strEventName + "\n";
                    }

                }        // End if for Glycashier Event // </editor-fold>
                //************************************************************************************************************* */
                // <editor-fold defaultstate="collapsed" desc="InventoryResponse Handler">
                else if (strName.equals("InventoryResponse")) {
                    pFrm.setEventInventory(node);
                } // </editor-fold>
                else {
                    // Root children with any other name build a summary with the receive count and
                    // element name in a local string; nothing is sent to the interface.
                    strOutput = "";
                    strOutput = strOutput + "(" + nEventRecvCount + ")\n";
                    strOutput = strOutput + "SOAP Completed.\n";
                    strOutput = strOutput + " res name  : " + strName + "\n";
                    strOutput = strOutput + "------------------------------\n";
                }

            } // end of iterator
        } catch (JDOMException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception ex) {
            // Catching Exception here means a NullPointerException or NoSuchElementException from
            // a malformed event is printed, and the rest of the message is skipped.
            ex.printStackTrace();
        }
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Get Device Status">
    public String GetDeviceStatusIDString(String strID) {
        // Maps a numeric device status to display text. Codes outside 0 to 7 return Unknown:
        // followed by the input, so 9 gives Unknown:9, and non-numeric input throws
        // NumberFormatException to the caller.
        String strRet;
        switch (Integer.parseInt(strID)) {
            case 0:
                strRet = "Erreur intern";
                break;

            case 1:
                strRet = "Monnayeur Pret";
                break;

            case 2:
                strRet = "Comptage";
                break;

            case 3:
                strRet = "Opération en cours";
                break;

            case 4:
                strRet = "Occupé";
                break;

            case 5:
                strRet = "Erreur";
                break;

            case 6:
                strRet = "Erreur de communication";
                break;

            case 7:
                // Code 7 returns its constant name, not a display phrase.
                strRet = "STATUS_DLL_INITIALIZE_BUSY";
                break;

            default:
                strRet = "Unknown:" + strID;
                break;
        }

        return strRet;
    }

    // </editor-fold>
    public String GetDevicePositionIDString(String strID) {
        // Maps a numeric position ID to its name. IDs 1 to 58, 64, 65, 73 and 74 are listed, so
        // values such as 59 to 63 or 66 to 72 fall to the default, and non-numeric text throws
        // NumberFormatException to the caller.
        String strRet;

        switch (Integer.parseInt(strID)) {
            case 1:
                strRet = "ENTRANCE";
                break;

            case 2:
                strRet = "EXIT";
                break;

            case 3:
                strRet = "CPS1_COUNTER";
                break;

            case 4:
                strRet = "CPS2_COUNTER";
                break;

            case 5:
                strRet = "CPS3_COUNTER";
                break;

            case 6:
                strRet = "CPS4_COUNTER";
                break;

            case 7:
                strRet = "CPS5_COUNTER";
                break;

            case 8:
                strRet = "CPS6_COUNTER";
                break;

            case 9:
                strRet = "CPS7_COUNTER";
                break;

            case 10:
                strRet = "CPS8_COUNTER";
                break;

            case 11:
                strRet = "CONTAINER_C1_COUNTER";
                break;

            case 12:
                strRet = "CONTAINER_C2_COUNTER";
                break;

            case 13:
                strRet = "CONTAINER_C3_COUNTER";
                break;

            case 14:
                strRet = "CONTAINER_C4A_COUNTER";
                break;

            case 15:
                strRet = "CONTAINER_C4B_COUNTER";
                break;

            case 16:
                strRet = "CPS1_C3_COUNTER";
                break;

            case 17:
                strRet = "CPS2_C3_COUNTER";
                break;

            case 18:
                strRet = "CPS3_C3_COUNTER";
                break;

            case 19:
                strRet = "CAPTUREBIN_COUNTER";
                break;

            case 20:
                strRet = "CONTAINER_FIT_COUNTER";
                break;

            case 21:
                strRet = "COLLECTION_BOX";
                break;

            case 22:
                strRet = "CPS4_C3_COUNTER";
                break;

            case 23:
                strRet = "CPS5_C3_COUNTER";
                break;

            case 24:
                strRet = "CPS6_C3_COUNTER";
                break;

            case 25:
                strRet = "CPS7_C3_COUNTER";
                break;

            case 26:
                strRet = "CPS8_C3_COUNTER";
                break;

            case 27:
                strRet = "ESCROW";
                break;

            case 28:
                strRet = "CPS9_COUNTER";
                break;

            case 29:
                strRet = "CPS10_COUNTER";
                break;

            case 30:
                strRet = "CPS9_C3_COUNTER";
                break;

            case 31:
                strRet = "CPS10_C3_COUNTER";
                break;

            case 32:
                strRet = "CPS1_C4B_COUNTER";
                break;

            case 33:
                strRet = "CPS2_C4B_COUNTER";
                break;

            case 34:
                strRet = "CPS3_C4B_COUNTER";
                break;

            case 35:
                strRet = "CPS4_C4B_COUNTER";
                break;

            case 36:
                strRet = "CPS5_C4B_COUNTER";
                break;

            case 37:
                strRet = "CPS6_C4B_COUNTER";
                break;

            case 38:
                strRet = "CPS7_C4B_COUNTER";
                break;

            case 39:
                strRet = "CPS8_C4B_COUNTER";
                break;

            case 40:
                strRet = "CPS9_C4B_COUNTER";
                break;

            case 41:
                strRet = "CPS10_C4B_COUNTER";
                break;

            case 42:
                strRet = "RCW100_JAM_DOOR";
                break;

            case 43:
                strRet = "RCW100_TRANSPORT_UNIT";
                break;

            case 44:
                strRet = "RCW100_ENTRANCE_UNIT";
                break;

            case 45:
                strRet = "RBW100_MAINTE_DOOR";
                break;

            case 46:
                strRet = "RBW100_UPPER_DOOR";
                break;

            case 47:
                strRet = "RBW100_IF_CASETTE";
                break;

            case 48:
                strRet = "RBW100_STACK_CASETTE";
                break;

            case 49:
                strRet = "CPS1_C2_COUNTER";
                break;

            case 50:
                strRet = "CPS2_C2_COUNTER";
                break;

            case 51:
                strRet = "CPS3_C2_COUNTER";
                break;

            case 52:
                strRet = "CPS4_C2_COUNTER";
                break;

            case 53:
                strRet = "CPS5_C2_COUNTER";
                break;

            case 54:
                strRet = "CPS6_C2_COUNTER";
                break;

            case 55:
                strRet = "CPS7_C2_COUNTER";
                break;

            case 56:
                strRet = "CPS8_C2_COUNTER";
                break;

            case 57:
                strRet = "CPS9_C2_COUNTER";
                break;

            case 58:
                strRet = "CPS10_C2_COUNTER";
                break;

            case 64:
                strRet = "UPPER_UNIT";
                break;

            case 65:
                strRet = "LOWER_UNIT";
                break;

            case 73:
                strRet = "COFB";
                break;

            case 74:
                strRet = "MIXED STACKER";
                break;

            // The default keeps the input text unchanged after Unknown:, so leading zeros or a
            // plus sign appear as received, for example 075 gives Unknown:075.
            default:
                strRet = "Unknown:" + strID;
                break;
        }

        return strRet;
    }

    public String GetDoorIDString(String strID) {
        // Maps a door ID to its name. Only 1, 2 and 73 are listed, so 3 returns Unknown:3, and
        // non-numeric text throws NumberFormatException.
        String strRet;
        switch (Integer.parseInt(strID)) {
            case 1:
                strRet = "PORTE DE COLLECTION";
                break;

            case 2:
                strRet = "PORTE DE MAINTENANCE";
                break;

            case 73:
                // Returns the same text as position 73 in GetDevicePositionIDString.
                strRet = "COFB";
                break;

            default:
                strRet = "Unknown:" + strID;
                break;
        }

        return strRet;
    }

    /**
     * Static accessor for the interface shared by every instance.
     */
    public static IUserInterface getpFrm() {
        return pFrm;
    }

    /**
     * Replaces the shared interface for every instance, including a listener already running,
     * since message handling reads pFrm on every call.
     */
    public static void setpFrm(IUserInterface pFrm) {
        EventHandleClass.pFrm = pFrm;
    }

}
