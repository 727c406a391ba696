package fr.brivevio.glory.POSSimple;

/**
 * One denomination of a collect or an extraction on the Glory machine.
 */
public class Collect {

    /** The face value in cents. */
    private String fv;
    /** The pieces: to leave in the machine for a collect, to give out for an extraction. */
    private int piece;
    /** 1 for the notes, 2 for the coins; 0 when not told. */
    private int device;
    private double fvDouble;

    public String getFv() {
        return fv;
    }

    public void setFv(String fv) {
        this.fv = fv;
    }

    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public void setFvDouble(double fvDouble) {
        this.fvDouble = fvDouble;
    }
}
