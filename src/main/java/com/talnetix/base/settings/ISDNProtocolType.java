/*
 * Models a fixed set of nine ISDN protocol choices, each a shared instance that holds an index
 * into a table of language-bundle keys. Equality looks only at that index, which is how
 * lookup(ISDNProtocolType) maps any instance, including one built with the public no-arg
 * constructor and setType, back to the shared one. toString turns the index into localized text,
 * and lookup(String) and getNames work on that text.
 */
package com.talnetix.base.settings;

import com.talnetix.app.common.property.LanguageBundle;

import java.io.Serializable;

public class ISDNProtocolType
    implements Serializable
{
    private static final long serialVersionUID = 7363811091402773535L;

    /**
     * Entry i is the bundle key for the instance whose type is i, so this order must match the
     * types array and the constants below.
     */
    private static final String names[] =
    {
        "ISDNProtocolType.National_1",
        "ISDNProtocolType.National_2",
        "ISDNProtocolType.DMS_100",
        "ISDNProtocolType.Lucent_5E",
        "ISDNProtocolType.ATT_4ESS",
        "ISDNProtocolType.Euro_E1",
        "ISDNProtocolType.Euro_T1",
        "ISDNProtocolType.GR303_EOC",
        "ISDNProtocolType.GR303_TMC"
    };
    
    /**
     * Holds the nine shared instances with indices 0 to 8, one per names entry; the named
     * constants are aliases of these elements.
     */
    public static final ISDNProtocolType types[] = new ISDNProtocolType[] {
        new ISDNProtocolType(0),
        new ISDNProtocolType(1),
        new ISDNProtocolType(2),
        new ISDNProtocolType(3),
        new ISDNProtocolType(4),
        new ISDNProtocolType(5),
        new ISDNProtocolType(6),
        new ISDNProtocolType(7),
        new ISDNProtocolType(8)
    };
    
    public static final ISDNProtocolType NATIONAL_1 = types[0];
    public static final ISDNProtocolType NATIONAL_2 = types[1];
    public static final ISDNProtocolType DMS_100 = types[2];
    public static final ISDNProtocolType LUCENT_5E = types[3];
    public static final ISDNProtocolType ATT_4ESS = types[4];
    public static final ISDNProtocolType EURO_E1 = types[5];
    public static final ISDNProtocolType EURO_T1 = types[6];
    public static final ISDNProtocolType GR303_EOC = types[7];
    public static final ISDNProtocolType GR303_TMC = types[8]; 
    
    /**
     * Compares by type index only: an instance with setType(3) returns LUCENT_5E. A null argument
     * or an index outside 0..8 matches nothing and gives null.
     */
    public static ISDNProtocolType lookup(ISDNProtocolType t)
    {
        for (int i = 0; i < types.length; i++)
        {
            if (types[i].equals(t))
            {
                return types[i];
            }
        }
        return null;
    }

    /**
     * Matches against the localized display text, so the result depends on the current language
     * bundle; null when no entry matches.
     */
    public static ISDNProtocolType lookup(String t)
    {
        for (int i = 0; i < types.length; i++)
        {
            if (types[i].toString().equals(t))
            {
                return types[i];
            }
        }
        return null;
    }

    /**
     * Index i of the result is the display text of types[i], so a list position maps straight back
     * to an instance.
     */
    public static String[] getNames()
    {
        String[] names = new String[types.length];
        
        for (int i = 0; i < types.length; i++)
        {
            names[i] = types[i].toString();
        }
        
        return names;
    }

    private int type;

    private ISDNProtocolType(int type)
    {
        this.type = type;
    }

    /**
     * -1 matches no entry, so until setType gives 0..8 such an instance cannot be looked up or
     * printed.
     */
    public ISDNProtocolType()
    {
        this.type = -1;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }
    
    public boolean equals(Object o)
    {
        return (o instanceof ISDNProtocolType) && ((ISDNProtocolType) o).type == type;
    }

    public String toString()
    {
        // type must be 0..8; any other value throws ArrayIndexOutOfBoundsException before the
        // bundle is consulted.
        return LanguageBundle.getInstance().getString(names[type]);
    }
}
