/*
 * Holds recording options for one extension: an extension regex, whether monitoring is on, the
 * record-on-demand mode, whether phone keys are enabled, the start and stop key sequences, and a
 * description. The setters normalise input: an empty extension or description becomes null, a null
 * key becomes the empty string, and keys are trimmed. They refuse bad values with
 * IllegalArgumentException, and the constructors go through them. isSaferThan compares two
 * settings and matches tests an extension against the compiled pattern. writeObject and readObject
 * define the serialized form field by field, leaving out the pattern, which readObject rebuilds.
 */
package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;
import com.talnetix.tech.util.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ExtensionRecordingSettings implements Serializable
{
    private static final long serialVersionUID = -2613747232479362383L;

    private String extension;
    private boolean monitoringEnabled;
    private RODModeType rodMode;
    private String startRecordingPhoneKey;
    private String stopRecordingPhoneKey;
    private boolean enablePhoneKeys;
    private String description;
    /**
     * Compiled from extension by setExtension and not serialized; the two are null together or set
     * together.
     */
    private Pattern extensionPattern;

    public ExtensionRecordingSettings(
        String extension,
        boolean monitoringEnabled,
        RODModeType rodMode,
        boolean enablePhoneKeys,
        String startRecordingPhoneKey,
        String stopRecordingPhoneKey,
        String description )
    {

        setExtension( extension );
        setMonitoringEnabled( monitoringEnabled );
        setRodMode( rodMode );
        setStartRecordingPhoneKey( startRecordingPhoneKey );
        setStopRecordingPhoneKey( stopRecordingPhoneKey );
        setEnablePhoneKeys( enablePhoneKeys );
        setDescription( description );
    }

    /**
     * Defaults are monitoring on, record-by-default mode, no extension (so matches() returns
     * false) and no description. Phone keys are disabled, though the start and stop keys are
     * preset to "*11" and "*22".
     */
    public ExtensionRecordingSettings()
    {
        setExtension( null );
        setMonitoringEnabled( true );
        setRodMode( RODModeType.RECORD_BY_DEFAULT );
        setEnablePhoneKeys( false );
        setStartRecordingPhoneKey( "*11" );
        setStopRecordingPhoneKey( "*22" );
        setDescription( null );
    }

    /**
     * Null-aware string comparison: two nulls are equal, a null and a string are not, and
     * otherwise String.equals decides.
     */
    private boolean equals( String s1, String s2 )
    {
        if( s1 == null && s2 != null )
        {
            return false;
        }

        if( s2 == null && s1 != null )
        {
            return false;
        }

        if( s1 == null && s2 == null )
        {
            return true;
        }

        return s1.equals( s2 );
    }

    public ExtensionRecordingSettings( ExtensionRecordingSettings other )
    {
        this.setExtension( other.extension );
        this.setMonitoringEnabled( other.monitoringEnabled );
        this.setRodMode( other.rodMode );
        this.setEnablePhoneKeys( other.enablePhoneKeys );
        this.setStartRecordingPhoneKey( other.startRecordingPhoneKey );
        this.setStopRecordingPhoneKey( other.stopRecordingPhoneKey );
        this.setDescription( other.description );
    }

    /**
     * Compares field by field, using the null-aware helper for the strings; RoD modes count as
     * equal when their getType values match. Both rodMode fields must be non-null. The pattern is
     * not compared, since it follows from the extension.
     */
    public boolean equals( ExtensionRecordingSettings other )
    {
        return equals( this.extension, other.extension ) &&
            this.monitoringEnabled == other.monitoringEnabled &&
            this.rodMode.getType() == other.rodMode.getType() &&
            equals( this.startRecordingPhoneKey, other.startRecordingPhoneKey ) &&
            equals( this.stopRecordingPhoneKey, other.stopRecordingPhoneKey ) &&
            this.enablePhoneKeys == other.enablePhoneKeys &&
            equals( this.description, other.description );
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append( "\nextension = " );
        if( extension != null )
        {
            sb.append( extension );
        }

        sb.append( "\nmonitoringEnabled = " );
        sb.append( monitoringEnabled );

        sb.append( "\nrodMode = " );
        sb.append( rodMode.toString() );

        sb.append( "\nenablePhoneKeys = " );
        sb.append( enablePhoneKeys );

        sb.append( "\nstartRecordingPhoneKey = " );
        sb.append( startRecordingPhoneKey );

        sb.append( "\nstopRecordingPhoneKey = " );
        sb.append( stopRecordingPhoneKey );

        sb.append( "\ndescription = " );
        if( description != null )
        {
            sb.append( description );
        }

        sb.append( "\n-------------------------------" );

        return sb.toString();
    }

    /**
     * Builds a localized line from the ExtensionSettings.DescriptionString message, passing the
     * extension and the description, with "--" in place of a missing description.
     */
    public String toStringL()
    {
        return StringUtils.printf( Messages.getString("ExtensionSettings.DescriptionString"), extension,
                        this.description == null ? "--" : description );
    }

    public boolean isEnablePhoneKeys()
    {
        return enablePhoneKeys;
    }

    public void setEnablePhoneKeys( boolean enablePhoneKeys )
    {
        this.enablePhoneKeys = enablePhoneKeys;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Only the exact empty string becomes null; a blank such as " " is stored as given, unlike the
     * phone keys, which are trimmed.
     */
    public void setDescription( String description )
    {
        if( description != null && "".compareTo( description ) == 0 )
        {
            this.description = null;
        }
        else
        {
            this.description = description;
        }
    }

    public String getExtension()
    {
        return extension;
    }

    /**
     * Null or empty clears both the extension and its pattern. A regex that fails to compile
     * throws before either field changes, leaving the earlier values in place.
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

    public boolean isMonitoringEnabled()
    {
        return monitoringEnabled;
    }

    public void setMonitoringEnabled( boolean monitoringEnabled )
    {
        this.monitoringEnabled = monitoringEnabled;
    }

    public RODModeType getRodMode()
    {
        return rodMode;
    }

    /**
     * Accepts a mode whose getType is a valid index into RODModeType.types, from 0 to types.length
     * - 1; a null mode fails on the getType call.
     */
    public void setRodMode( RODModeType rodMode )
    {
        if( rodMode.getType() < 0 || rodMode.getType() >= RODModeType.types.length )
        {
            throw new IllegalArgumentException( "Invalid RoD mode " + rodMode.getType() );
        }

        this.rodMode = rodMode;
    }

    public String getStartRecordingPhoneKey()
    {
        return startRecordingPhoneKey;
    }

    /**
     * A null key and a key of only spaces both end up stored as the empty string, since validation
     * runs only on non-blank text.
     */
    public void setStartRecordingPhoneKey( String phoneKey )
    {
        if( phoneKey == null )
        {
            startRecordingPhoneKey = "";
        }
        else
        {
            String trimmedRodPhoneKey = phoneKey.trim();
            if( "".compareTo( trimmedRodPhoneKey ) != 0 )
            {
                // The first three characters make the length check, the whole key the check of its
                // characters, and the full trimmed value is stored; " *1190 " is stored as "*1190".
                if( trimmedRodPhoneKey.length() > 3 )
                {
                    trimmedRodPhoneKey = trimmedRodPhoneKey.substring( 0, 3 );
                }

                // Allows digits, '*' and '#' only, so " *11x9 " is refused.
                if( !Pattern.matches( "[0-9\\*#]{1,3}", trimmedRodPhoneKey ) || !Pattern.matches( "[0-9\\*#]*", phoneKey.trim() ) )
                {
                    throw new IllegalArgumentException( "Invalid key sequence: " + phoneKey );
                }
            }

            startRecordingPhoneKey = phoneKey.trim();
        }
    }

    public String getStopRecordingPhoneKey()
    {
        return stopRecordingPhoneKey;
    }

    /**
     * Same rules as setStartRecordingPhoneKey: null or blank gives "", and any other key is
     * trimmed and must consist of digits, '*' and '#' alone, so " #22 " is stored as "#22".
     */
    public void setStopRecordingPhoneKey( String phoneKey )
    {
        if( phoneKey == null )
        {
            stopRecordingPhoneKey = "";
        }
        else
        {
            String trimmedRodPhoneKey = phoneKey.trim();
            if( "".compareTo( trimmedRodPhoneKey ) != 0 )
            {
                if( trimmedRodPhoneKey.length() > 3 )
                {
                    trimmedRodPhoneKey = trimmedRodPhoneKey.substring( 0, 3 );
                }

                if( !Pattern.matches( "[0-9\\*#]{1,3}", trimmedRodPhoneKey ) || !Pattern.matches( "[0-9\\*#]*", phoneKey.trim() ) )
                {
                    throw new IllegalArgumentException( "Invalid key sequence: " + phoneKey );
                }
            }

            stopRecordingPhoneKey = phoneKey.trim();
        }
    }

    /**
     * Returns false when this object turns off something the other has on: partial-call mode that
     * the other lacks, monitoring, or phone keys. For example, monitoring off here and on in the
     * other gives false, while two identical settings give true. Extension, keys and description
     * play no part.
     */
    public boolean isSaferThan( ExtensionRecordingSettings otherSettings )
    {
        // Disabling recording in partial mode;
        if( this.rodMode.getType() == RODModeType.RECORD_PARTIAL_CALLS.getType() &&
            otherSettings.rodMode.getType() != RODModeType.RECORD_PARTIAL_CALLS.getType() )
        {
                return false;
        }

        // Disabling monitoring;
        if( !this.monitoringEnabled && otherSettings.monitoringEnabled )
        {
            return false;
        }

        // Disabling phone key control
        if( !this.enablePhoneKeys && otherSettings.enablePhoneKeys )
        {
            return false;
        }

        // Otherwise assuming this settings are at least safer
        return true;
    }

    /**
     * Whole-string regex match; with no extension set, it returns false for any input.
     */
    public boolean matches( String anExtension )
    {
        if( this.extension == null || this.extensionPattern == null )
        {
            return false;
        }

        return this.extensionPattern.matcher( anExtension ).matches();
    }

    /**
     * Writes the fields in a fixed order that readObject reads back: extension, monitoring flag,
     * RoD mode as its int type, start key, stop key, phone-key flag, description. The compiled
     * pattern is not written.
     */
    private void writeObject( ObjectOutputStream out ) throws IOException
    {
        if( extension == null )
        {
            out.writeObject( null );
        }
        else
        {
            out.writeObject( extension );
        }

        out.writeBoolean( monitoringEnabled );
        // The mode goes out as its int type, and readObject turns it back into a RODModeType
        // through lookup.
        out.writeInt( rodMode.getType() );

        if( startRecordingPhoneKey == null )
        {
            out.writeObject( null );
        }
        else
        {
            out.writeObject( startRecordingPhoneKey );
        }

        if( stopRecordingPhoneKey == null )
        {
            out.writeObject( null );
        }
        else
        {
            out.writeObject( stopRecordingPhoneKey );
        }

        out.writeBoolean( enablePhoneKeys );

        if( description == null )
        {
            out.writeObject( null );
        }
        else
        {
            out.writeObject( description );
        }
    }

    /**
     * Fields are assigned directly, skipping the setters, so values are not validated; the
     * extension goes through setExtension so that extensionPattern is rebuilt for matches().
     */
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        // Reads in the same order writeObject wrote; changing one method without the other breaks
        // the reading of stored objects.
        setExtension( (String) in.readObject() );
        monitoringEnabled = in.readBoolean();
        rodMode = RODModeType.lookup( in.readInt() );
        startRecordingPhoneKey = (String) in.readObject();
        stopRecordingPhoneKey = (String) in.readObject();
        enablePhoneKeys = in.readBoolean();
        description = (String) in.readObject();
    }
}
