/*
 * Small value type for controller stages, identified by an int code, with nine predefined
 * instances. Equality and hashing use the code alone, and the static builders return ordered lists
 * of stages. findInList returns the stage after this one in such a list, so list order defines the
 * sequence a controller steps through.
 */
package com.newland.me.emv;

import java.util.ArrayList;
import java.util.List;

public class TransControllerType
{
    private int code;

    TransControllerType(int code)
    {
        this.code = code;
    }

    /**
     * Two instances with the same code are equal even if they are different objects.
     */
    public boolean equals(Object rhs)
    {
        if (rhs == this)
            return true;
        if (!(rhs instanceof TransControllerType))
            return false;
        TransControllerType x = (TransControllerType) rhs;
        return x.code == this.code;
    }

    public int hashCode()
    {
        return this.code;
    }

    /**
     * Non-final static fields, readable and reassignable from within the package.
     */
    static TransControllerType GENERAL = new TransControllerType(0);
    static TransControllerType ICC = new TransControllerType(1);
    static TransControllerType ENTRY = new TransControllerType(2);
    static TransControllerType QUICK = new TransControllerType(3);
    static TransControllerType EXTENDED = new TransControllerType(4);
    static TransControllerType FALLBACK = new TransControllerType(5);
    static TransControllerType SECOND = new TransControllerType(6);
    static TransControllerType REFUND = new TransControllerType(7);
    static TransControllerType ONLINE = new TransControllerType(8);

    /**
     * Each builder returns a new mutable list, so callers can change theirs without affecting
     * others.
     */
    public static List contactTypes()
    {
        List set = new ArrayList();
        set.add(GENERAL);
        set.add(ICC);
        set.add(ENTRY);
        set.add(EXTENDED);
        return set;
    }

    public static List contactlessTypes()
    {
        List set = new ArrayList();
        set.add(GENERAL);
        set.add(ICC);
        set.add(EXTENDED);
        return set;
    }

    public static List basicTypes()
    {
        List list = new ArrayList();
        list.add(GENERAL);
        list.add(ENTRY);
        return list;
    }

    public static List onlineTypes()
    {
        List list = new ArrayList();
        list.add(GENERAL);
        list.add(ONLINE);
        return list;
    }

    // Returns the entry that follows this type in the list, or null when there is none.
    public TransControllerType findInList(List list)
    {
        // Counts up to and including the match. With [GENERAL, ENTRY], GENERAL ends at index 1 and
        // returns ENTRY, while ENTRY ends at 2 and returns null.
        int index = 0;
        for (TransControllerType find : (List<TransControllerType>) list)
        {
            index++;
            if (find.code == this.code)
                break;
        }
        // No match leaves index equal to the size, and an empty list leaves index 0; both return
        // null, as does a match on the last entry.
        if (index < list.size())
        {
            return (TransControllerType) list.get(index);
        }
        else return null;
    }
}
