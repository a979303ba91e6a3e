/*
 * Holds five integer values, each held by its setter to a fixed inclusive range. The main
 * constructor, the default one and the copy constructor all go through the setters, so an
 * out-of-range value throws IllegalArgumentException with the rejected number in its message. The
 * copy constructor reads fields directly and throws NullPointerException on a null argument.
 */
package com.talnetix.base.settings;

import java.io.Serializable;

public class VrpFleet implements Serializable {

    private static final long serialVersionUID = -7470998501691309512L;

    private int np;
    private int fin;
    private int fgn;
    private int unCnt;
    private int gnCnt;
    
    public VrpFleet(int np, int fin, int fgn, int unCnt, int gnCnt) {
        setNp(np);
        setFin(fin);
        setFgn(fgn);
        setUnCnt(unCnt);
        setGnCnt(gnCnt);
    }

    public VrpFleet(VrpFleet other) {
        setNp(other.np);
        setFin(other.fin);
        setFgn(other.fgn);
        setUnCnt(other.unCnt);
        setGnCnt(other.gnCnt);
    }

    /**
     * Defaults sit at the lower bounds for np and fin, at 5000 for fgn and at the upper bound of 3
     * for both counts.
     */
    public VrpFleet() {
        setNp(200);
        setFin(2001);
        setFgn(5000);
        setUnCnt(3);
        setGnCnt(3);
    }

    public int getNp() {
        return np;
    }

    public void setNp(int np) {

        // The range is 200 to 327 inclusive, so 199 and 328 are rejected.
        if(np < 200 || np > 327)
            throw new IllegalArgumentException("Invalid NP value: " + np);

        this.np = np;
    }

    public int getFin() {
        return fin;
    }

    public void setFin(int fin) {

        if(fin < 2001 || fin > 6050)
            throw new IllegalArgumentException("Invalid FIN value: " + fin);

        this.fin = fin;
    }

    public int getFgn() {
        return fgn;
    }

    public void setFgn(int fgn) {

        // Uses the same 2001 to 6050 range as fin; the two values are checked separately and never
        // against each other.
        if(fgn < 2001 || fgn > 6050)
            throw new IllegalArgumentException("Invalid FGN value: " + fgn);

        this.fgn = fgn;
    }

    public int getUnCnt() {
        return unCnt;
    }

    public void setUnCnt(int unCnt) {

        // Accepts only 2 or 3, the same as setGnCnt.
        if(unCnt < 2 || unCnt > 3)
            throw new IllegalArgumentException("Invalid UN digit cont: " + unCnt);

        this.unCnt = unCnt;
    }

    public int getGnCnt() {
        return gnCnt;
    }

    public void setGnCnt(int gnCnt) {

        if(gnCnt < 2 || gnCnt > 3)
            throw new IllegalArgumentException("Invalid GN digit cont: " + gnCnt);

        this.gnCnt = gnCnt;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nVrpFleet");
        sb.append("\nNP=");
        sb.append(np);
        sb.append("\nFIN=");
        sb.append(fin);
        sb.append("\nFGN=");
        sb.append(fgn);
        sb.append("\nUN digit cnt=");
        sb.append(unCnt);
        sb.append("\nGN digit cnt=");
        sb.append(gnCnt);

        return sb.toString();
    }
    
}
