/*
 * Marker type for tasks that are both runnable and serializable; it adds no methods.
 */
package com.ralbera.cardboo.ui.runnable;

import java.io.Serializable;

public interface NetRunnable extends Runnable,Serializable 
{
}
