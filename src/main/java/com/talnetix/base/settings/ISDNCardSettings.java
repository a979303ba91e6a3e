/*
 * Describes one ISDN card: its card type, its span type and up to MAX_SPANS span settings, kept in
 * a fixed-size array where empty slots are null. The setters check card and span type against the
 * constant ranges and pad any span array to MAX_SPANS. That padding lets the counting loops and
 * toString walk every slot. getSpanCount and getPortCount total over the non-null slots, and the
 * indexed getter takes 1-based span numbers.
 */
package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * ISDNCardSettings
 */
public class ISDNCardSettings implements Serializable
{
    private static final long serialVersionUID = 7504136782919667100L;

    public static final int MAX_SPANS = 4;
    
    /**
     * Card type codes; setCardType accepts UNKNOWN_CARD to ZAP_CARD, that is 0 to 2.
     */
    public static final int UNKNOWN_CARD = 0;
    public static final int VPB_CARD     = 1;
    public static final int ZAP_CARD     = 2;
    
    /**
     * Span type codes; setSpanType accepts only the range SPAN_PRI to SPAN_BRI.
     */
    public static final int SPAN_PRI = 10;
    public static final int SPAN_BRI = 11;
    
    private int cardType;
    private int spanType;
    private ISDNSpanSettings[] spanSettings;
    
    /**
     * Defaults to a ZAP card with PRI spans and MAX_SPANS empty slots, so both counts start at 0.
     */
    public ISDNCardSettings()
    {
    	cardType = ZAP_CARD;
    	spanType = SPAN_PRI;
        spanSettings = new ISDNSpanSettings[MAX_SPANS];
        for( int spanIdx = 0; spanIdx < MAX_SPANS; spanIdx++ )
        {
            spanSettings[spanIdx] = null;
        }
    }
    
    public ISDNCardSettings(
        int cardType,
    	int spanType,
        ISDNSpanSettings[] spanSettings )
    {
        setCardType( cardType );
    	setSpanType( spanType );
        setSpanSettings( spanSettings );
    }
        
    public ISDNCardSettings( ISDNCardSettings settings )
    {
        this.cardType = settings.cardType;
    	this.spanType = settings.spanType;
        // Deep-copies each span and keeps the source array length (MAX_SPANS).
        this.spanSettings = new ISDNSpanSettings[ settings.spanSettings.length ];
        for( int spanIdx = 0; spanIdx < settings.spanSettings.length; spanIdx++ )
        {
            if( settings.spanSettings[spanIdx] == null )
            {
                this.spanSettings[spanIdx] = null;
            }
            else
            {
                this.spanSettings[spanIdx] = new ISDNSpanSettings( settings.spanSettings[spanIdx] );
            }
        }
    }
        
    public int getCardType()
    {
        return cardType;
    }
    
    public void setCardType( int cardType )
    {
        if( cardType < UNKNOWN_CARD || cardType > ZAP_CARD )
        {
            throw new IllegalArgumentException( "Incorrect ISDN card type" );    
        }
        this.cardType = cardType;
    }
    
    /**
     * Returns the internal array itself, so writing into it changes this object.
     */
    public ISDNSpanSettings[] getSpanSettings()
    {
        return spanSettings;
    }
    
    public int getSpanType()
    {
        return spanType;
    }
    
    public void setSpanType( int spanType )
    {
        if( spanType < SPAN_PRI || spanType > SPAN_BRI )
        {
            throw new IllegalArgumentException( "Incorrect ISDN span type" );    
        }
        this.spanType = spanType;
    }
    
    /**
     * spanIdx counts from 1, so 1 gives slot 0 and 4 gives slot 3. Values of 5 and above give
     * null, while 0 or less indexes outside the array and throws.
     */
    public ISDNSpanSettings getSpanSettings( int spanIdx )
    {
        return spanIdx > MAX_SPANS ? null : spanSettings[ spanIdx - 1 ];
    }
    
    public void setSpanSettings( ISDNSpanSettings[] spanSettings )
    {
        if( spanSettings == null )
        {
            throw new IllegalArgumentException( "Request does not specify ISDN span settings" );
        }

        // Shorter arrays are copied into MAX_SPANS slots (the rest null), because the counting
        // loops below index all MAX_SPANS slots.
        if( spanSettings.length > MAX_SPANS )
        {
            throw new IllegalArgumentException( "Too many ISDN spans. Max " + MAX_SPANS );
        }
        
        // Arrays.copyOf copies the span references into a new array, so a two-element input fills
        // slots 0 and 1 and leaves 2 and 3 null. The span objects themselves are shared with the
        // caller.
        this.spanSettings = java.util.Arrays.copyOf( spanSettings, MAX_SPANS );
    }
    
    public int getSpanCount()
    {
        int spanCnt = 0;
        // Counts filled slots wherever they sit, so {a, null, b, null} gives 2.
        for( int spanIdx = 0; spanIdx < MAX_SPANS; spanIdx++ )
        {
            if( spanSettings[spanIdx] != null )
            {
                ++spanCnt;
            }
        }
        return spanCnt;
    }
    
    public int getPortCount()
    {
        int portCnt = 0;
        // Sums getPortCnt over filled slots only; with no spans it returns 0.
        for( int spanIdx = 0; spanIdx < MAX_SPANS; spanIdx++ )
        {
            if( spanSettings[spanIdx] != null )
            {
                portCnt += spanSettings[spanIdx].getPortCnt();
            }
        }
        return portCnt;
    }
    
    public String toString()
    {
        // Writes the card name and span type on one line, then one line per filled span; a code
        // not listed prints UNKNOWN.
        StringBuffer sb = new StringBuffer();
        
        switch( cardType) 
        {
            case VPB_CARD:
                sb.append( "VPB " );
                break;
                
            case ZAP_CARD:
                sb.append( "ZAP " );
                break;
                
            case UNKNOWN_CARD:
            default:
                sb.append( "UNKNOWN " );
                break;                
        }
        
        switch( spanType) 
        {
            case SPAN_PRI:
                sb.append( "PRI\n" );
                break;
                
            case SPAN_BRI:
                sb.append( "BRI\n" );
                break;
                
            default:
                sb.append( "UNKNOWN\n" );
                break;                
        }
        
        
        for( int spanIdx = 0; spanIdx < MAX_SPANS; spanIdx++ )
        {
            if( spanSettings[spanIdx] != null )
            {
                sb.append( spanSettings[spanIdx].toString() + "\n" );
            }
        }        
        return sb.toString();
    }    
}
