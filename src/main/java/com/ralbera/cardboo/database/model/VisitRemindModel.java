/*
 * Serializable pair linking a long reminder ID to an int visit plan ID, both -1 when unset.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

public class VisitRemindModel implements Serializable {
    private static final long serialVersionUID = -5785819746124349370L;

    public long mRemindID = -1;
    public int mVisitPlanID = -1;
}
