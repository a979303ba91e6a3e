/*
 * Holds recorder-wide options: language, recording length limits, call lifetime, VOX timeout, two
 * passwords, an optional recording period, recorder ID, model type, next filter change date and a
 * compression switch. The main and default constructors go through the setters, which refuse
 * out-of-range or empty values with IllegalArgumentException. The copy constructor and
 * resetPasswords assign fields directly instead. The language is kept as an int index into
 * LanguageType.types and turned back into a LanguageType by whatLanguage.
 */
package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.Date;

public class GeneralSettings implements Serializable
{
    private static final long serialVersionUID = -7311265712215861451L;

    /**
     * Index into LanguageType.types, kept in range by setLanguage and setLanguageType.
     */
    private int languageType;
    private int maxRecordingLength;
    private int minRecordingLength;
    private int maxCallLifetime;
    private int voxTimeout;
    private String adminPassword;
    private String password;
    private boolean useRecordingPeriod;
    private TimePeriod recordingPeriod;
    private int recorderID;
    private int modelType;
    private Date nextFilterChangeDate;
    private boolean disableCompression;
    
    public GeneralSettings(
        LanguageType language,
        int maxRecordingLength,
        int minRecordingLength,
        int maxCallLifetime,
        int voxTimeout,
        String adminPassword,
        String password,
        boolean useRecordingPeriod,
        TimePeriod recordingPeriod,
        int recorderID,
        int modelType,
        Date nextFilterChange,
        boolean disableCompression )
    {

        // language must be non-null, since only its getType value is passed on to setLanguageType.
        setLanguageType( language.getType() );
        setMaxRecordingLength( maxRecordingLength );
        setMinRecordingLength( minRecordingLength ); 
        setMaxCallLifetime( maxCallLifetime );
        setVoxTimeout( voxTimeout );
        setAdminPassword( adminPassword );
        setPassword( password );
        setUseRecordingPeriod( useRecordingPeriod );
        setRecordingPeriod( recordingPeriod );
        setRecorderID( recorderID );
        setModelType( modelType );
        setNextFilterChangeDate( nextFilterChange );
        setDisableCompression( disableCompression );
    }

    /**
     * Defaults are English, maximum length 3600, minimum length 0, call lifetime 0, VOX timeout 15
     * (the top of its range), recorder ID and model type 1, no filter change date and compression
     * not disabled. The recording period is stored but not in use. Both passwords get the value
     * that resetPasswords restores.
     */
    public GeneralSettings()
    {
        setLanguageType( LanguageType.ENGLISH.getType() );
        setMaxRecordingLength( 3600 );
        setMinRecordingLength( 0 ); 
        setMaxCallLifetime( 0 );
        setVoxTimeout( 15 );
        setAdminPassword( "0000" );
        setPassword( "0000" );
        setUseRecordingPeriod( false );
        setRecordingPeriod( new TimePeriod( 8, 30, 19, 0 ) );
        setRecorderID( 1 );
        setModelType( 1 );
        setNextFilterChangeDate( null );
        setDisableCompression(false);
    }

    /**
     * Copies fields directly, without the setters' checks. Strings get new String objects, the
     * period a TimePeriod copy and the date a new Date with the same time, so later changes to the
     * other object's Date do not show here.
     */
    public GeneralSettings( GeneralSettings other )
    {
        this.languageType = other.languageType;
        this.maxRecordingLength = other.maxRecordingLength;
        this.minRecordingLength = other.minRecordingLength;
        this.maxCallLifetime = other.maxCallLifetime;
        this.voxTimeout = other.voxTimeout;
        this.adminPassword = new String( other.adminPassword );
        this.password = new String( other.password );
        this.useRecordingPeriod = other.useRecordingPeriod;
        this.recordingPeriod = new TimePeriod( other.recordingPeriod );
        this.recorderID = other.recorderID;
        this.modelType = other.modelType;        
        this.nextFilterChangeDate = other.nextFilterChangeDate == null ? null : new Date( other.nextFilterChangeDate.getTime() );
        this.disableCompression = other.disableCompression;
    }

    /**
     * Maps the stored index back to a LanguageType through LanguageType.lookup.
     */
    public LanguageType whatLanguage()
    {
        return LanguageType.lookup( languageType );
    }

    public int getMaxRecordingLength()
    {
        return maxRecordingLength;
    }

    public String getPassword()
    {
        return password;
    }

    public int getRecorderID()
    {
        return recorderID;
    }

    public TimePeriod getRecordingPeriod()
    {
        return recordingPeriod;
    }

    public boolean isUseRecordingPeriod()
    {
        return useRecordingPeriod;
    }

    public int getVoxTimeout()
    {
        return voxTimeout;
    }

    public String getAdminPassword()
    {
        return adminPassword;
    }

    public boolean isDisableCompression()
    {
        return disableCompression;
    }

    /**
     * Null and empty are refused; any other string, a blank one included, is kept.
     */
    public void setAdminPassword( String adminPassword )
    {
        if( adminPassword == null || "".compareTo( adminPassword ) == 0 )
        {
            throw new IllegalArgumentException( "Request does not specify password." );
        }

        this.adminPassword = adminPassword;
    }

    /**
     * Same range check as setLanguageType, applied to the type's getType value; both setters store
     * the int.
     */
    public void setLanguage( LanguageType language )
    {
        if( language.getType() < 0 || language.getType() >= LanguageType.types.length )
        {
            throw new IllegalArgumentException( "Invalid language type " + language.getType() );
        }

        languageType = language.getType();
    }

    public void setLanguageType( int languageType )
    {
        if( languageType < 0 || languageType >= LanguageType.types.length )
        {
            throw new IllegalArgumentException( "Invalid language type " + languageType );
        }

        this.languageType = languageType;
    }

    public void setMaxRecordingLength( int maxRecordingLength )
    {
        // Zero and negatives throw, so the maximum is at least 1.
        if( maxRecordingLength <= 0 )
        {
            throw new IllegalArgumentException( "Invalid recording length. Must be > 0." );
        }

        this.maxRecordingLength = maxRecordingLength;
    }

    public void setPassword( String password )
    {
        if( password == null || "".compareTo( password ) == 0 )
        {
            throw new IllegalArgumentException( "Request does not specify password." );
        }

        this.password = password;
    }

    public void setRecorderID( int recorderID )
    {
        // The recorder ID must be at least 1; 0 throws.
        if( recorderID <= 0 )
        {
            throw new IllegalArgumentException( "Invalid recording ID. Must be > 0." );
        }

        this.recorderID = recorderID;
    }

    /**
     * Takes any value, null included, with no check.
     */
    public void setRecordingPeriod( TimePeriod recordingPeriod )
    {
        this.recordingPeriod = recordingPeriod;
    }

    public void setUseRecordingPeriod( boolean useRecordingPeriod )
    {
        this.useRecordingPeriod = useRecordingPeriod;
    }

    public void setVoxTimeout( int voxTimeout )
    {
        // Accepts 2 to 15 inclusive: 2 and 15 pass, while 1 and 16 throw.
        if( voxTimeout < 2 || voxTimeout > 15 )
        {
            throw new IllegalArgumentException( "Invalid VoX timeout. Must be between 2 and 15 inclusive." );
        }

        this.voxTimeout = voxTimeout;
    }

    /**
     * @return Returns the minRecordingLength.
     */
    public int getMinRecordingLength()
    {
        return minRecordingLength;
    }

    /**
     * @param minRecordingLength The minRecordingLength to set.
     */
    public void setMinRecordingLength( int minRecordingLength )
    {
        // Zero is allowed and is the default; only negatives are refused.
        if( minRecordingLength < 0 )
        {
            throw new IllegalArgumentException( "Invalid recording length. Must be >= 0." );
        }

        this.minRecordingLength = minRecordingLength;
    }

    /**
     * @return the languageType
     */
    public int getLanguageType()
    {
        return languageType;
    }

    /**
     * Assigns both passwords directly to the default constructor's value, bypassing the non-empty
     * check in the setters.
     */
    public void resetPasswords()
    {
        this.adminPassword = "0000";
        this.password = "0000";
    }

    /**
     * @return the modelType
     */
    public int getModelType()
    {
        return modelType;
    }

    /**
     * @param modelType the modelType to set
     */
    public void setModelType( int modelType )
    {
        // Accepts 0 to 4 inclusive, so 5 or -1 throws; the default constructor uses 1.
        if( modelType >= 0 && modelType <= 4 )
        {
            this.modelType = modelType;
        }
        else
        {
            throw new IllegalArgumentException( "Invalid model type " + modelType + ". Use values 0 to 4 only." );
        }
    }
    
    /**
     * @return the nextFilterChangeDate
     */
    public Date getNextFilterChangeDate()
    {
        return nextFilterChangeDate;
    }

    /**
     * @param nextFilterChangeDate the nextFilterChangeDate to set
     */
    public void setNextFilterChangeDate( Date nextFilterChangeDate )
    {
        // Keeps the caller's Date object itself rather than a copy, so later changes to it show
        // here; null means no date is set.
        this.nextFilterChangeDate = nextFilterChangeDate;
    }

    /**
     * @return the maxCallLifetime
     */
    public int getMaxCallLifetime()
    {
        return maxCallLifetime;
    }

    /**
     * @param maxCallLifetime the maxCallLifetime to set
     */
    public void setMaxCallLifetime( int maxCallLifetime )
    {
        // Zero passes and is the default; only negatives throw.
        if( maxCallLifetime < 0 )
        {
            throw new IllegalArgumentException( "Invalid recording lifetime. Must be >= 0." );
        }

        this.maxCallLifetime = maxCallLifetime;
    }

    /**
     * @param disableCompression the disableCompression to set
     */
    public void setDisableCompression( boolean disableCompression )
    {
        this.disableCompression = disableCompression;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer();
        str.append( "GeneralSettings\n" );
        str.append( "language=" );
        str.append( whatLanguage() );
        str.append( "\nmaxRecordingLength=" );
        str.append( maxRecordingLength );
        str.append( "\nminRecordingLength=" );
        str.append( minRecordingLength );
        str.append( "\nmaxCallLifetime=" );
        str.append( maxCallLifetime );
        str.append( "\nvoxTimeout=" );
        str.append( voxTimeout );
        // Passwords are written as "****", so the text never contains them; nextFilterChangeDate
        // is not part of the output.
        str.append( "\nadminPassword=" );
        str.append( "****" );
        str.append( "\npassword=" );
        str.append( "****" );
        str.append( "\ndisableCompression=" );
        str.append( disableCompression );
        str.append( "\nuseRecordingPeriod=" );
        str.append( useRecordingPeriod );
        str.append( "\nrecordingPeriod=" );
        str.append( recordingPeriod );
        str.append( "\nrecorderID=" );
        str.append( recorderID );
        str.append( "\nmodelType=" );
        str.append( modelType );

        return str.toString();
    }
}
