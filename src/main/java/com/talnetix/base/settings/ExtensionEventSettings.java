/*
 * Holds event options for one extension: an extension regex, switches for call start, call end and
 * quiet-extension events, and the quiet period. Every constructor, the copy constructor included,
 * sets its fields through the setters. So the regex is compiled again and the period checked again
 * each time an object is built. matches() then tests a whole extension string against the compiled
 * pattern, which is kept in step with the extension text.
 */
package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ExtensionEventSettings implements Serializable
{
    private static final long serialVersionUID = -2613747232479362384L;

    private String extension;
    private boolean callStartEvent;
    private boolean callEndEvent;
    private boolean quietExtensionEvent;
    private int quietExtensionPeriod;
    /**
     * Compiled form of extension; setExtension sets the two together, so both are null or both are
     * set.
     */
    private Pattern extensionPattern;

    public ExtensionEventSettings(
        String extension,
        boolean callStartEvent,
        boolean callEndEvent,
        boolean quetExtensionEvent,
        int quietExtensionPeriod )
    {
        setExtension( extension );
        setCallStartEvent( callStartEvent );
        setCallEndEvent( callEndEvent );
        setQuietExtensionEvent( quetExtensionEvent );
        setQuietExtensionPeriod( quietExtensionPeriod );
    }

    /**
     * Defaults are no extension, so matches() returns false for any input, all events off and a
     * period of 60.
     */
    public ExtensionEventSettings()
    {
        setExtension( null );
        setCallStartEvent( false );
        setCallEndEvent( false );
        setQuietExtensionEvent( false );
        setQuietExtensionPeriod( 60 );
    }

    public ExtensionEventSettings( ExtensionEventSettings ees )
    {
        this.setExtension( ees.extension );
        this.setCallStartEvent( ees.callStartEvent );
        this.setCallEndEvent( ees.callEndEvent );
        this.setQuietExtensionEvent( ees.quietExtensionEvent );
        this.setQuietExtensionPeriod( ees.quietExtensionPeriod );
    }

    public String getExtension()
    {
        return extension;
    }

    /**
     * Null and the empty string both clear the extension and its pattern. Any other text must
     * compile as a regex; if it does not, IllegalArgumentException is thrown before either field
     * is assigned, so the object keeps its earlier extension and pattern.
     */
    public void setExtension( String extension )
    {
        if( extension == null || (extension != null && "".compareTo( extension ) == 0) )
        {
            this.extension = null;
            this.extensionPattern = null;
        }
        else
        {
            try
            {
                this.extensionPattern = Pattern.compile( extension );
            }
            catch( PatternSyntaxException e )
            {
                throw new IllegalArgumentException( "Invalid extension (pattern): " + extension );
            }
            this.extension = extension;
        }
    }

    public boolean isCallStartEvent()
    {
        return callStartEvent;
    }

    public void setCallStartEvent( boolean callStartEvent )
    {
        this.callStartEvent = callStartEvent;
    }

    public boolean isCallEndEvent()
    {
        return callEndEvent;
    }

    public void setCallEndEvent( boolean callEndEvent )
    {
        this.callEndEvent = callEndEvent;
    }

    public boolean isQuietExtensionEvent()
    {
        return quietExtensionEvent;
    }

    public void setQuietExtensionEvent( boolean quietExtensionEvent )
    {
        this.quietExtensionEvent = quietExtensionEvent;
    }

    public int getQuietExtensionPeriod()
    {
        return quietExtensionPeriod;
    }

    /**
     * Zero and negatives are refused, so after construction the period is at least 1.
     */
    public void setQuietExtensionPeriod( int quietExtensionPeriod )
    {
        if( quietExtensionPeriod <= 0 )
        {
            throw new IllegalArgumentException( "Invalid quiet period " + quietExtensionPeriod +
                                                " hours. Must be grater than 0 hours" );
        }

        this.quietExtensionPeriod = quietExtensionPeriod;
    }

    /**
     * The pattern must cover the whole string, not just part of it: with extension "1[0-9]{2}",
     * "105" matches but "1050" does not. With no extension set, nothing matches.
     */
    public boolean matches( String anExtension )
    {
        if( this.extension == null || this.extensionPattern == null )
        {
            return false;
        }

        return this.extensionPattern.matcher( anExtension ).matches();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // A null extension shows as nothing after the equals sign.
        sb.append( "\nextension = " );
        if( extension != null )
        {
            sb.append( extension );
        }

        sb.append( "\ncallStartEvent = " );
        sb.append( callStartEvent );

        sb.append( "\ncallEndEvent = " );
        sb.append( callEndEvent );

        sb.append( "\nquietExtensionEvent = " );
        sb.append( quietExtensionEvent );

        sb.append( "\nquietExtensionPeriod = " );
        sb.append( quietExtensionPeriod );
        sb.append( "\n---------------------------" );

        return sb.toString();
    }
}
