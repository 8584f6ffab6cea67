/*
 * Represents one network interface row: either the single Wi-Fi entry or a mobile entry identified
 * by SIM serial number. It maps to and from network_interface through the DataObject save and load
 * hooks. saveOrGet looks for an existing row matching the group, and for mobile also the serial.
 * If one is found it is loaded into this object; otherwise this object is inserted, so repeated
 * calls reuse one row. getWifiNetworkInterface and getMobileNetworkInterface build that key and
 * call saveOrGet. The mobile path first reads the SIM serial and operator from shared preferences,
 * falls back to the system, and caches any non-empty results.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.SimInfoMonitor;

public class NetworkInterface extends DataObject implements NetworkInterfaceDB
{
    public enum NetworkGroup {Wifi, Mobile};
    
    public static Uri getUriByPK(long id)
    {
        // Builds the row address by appending the id to the table URI; for example, id 7 gives the
        // table URI followed by /7.
        return Uri.withAppendedPath(URI_CONTENT_PROVIDER, Long.toString(id));
    }
    
    /* Fields */
    private NetworkGroup networkGroup;
    private String simSerialNumber;
    private String mnc;
    private String mcc;
    
    @Override
    protected void prepareSave(ContentValues values)
    {
        // Adds this class's four columns after the base columns. networkGroup must be set, because
        // its enum name is what gets stored as text.
        super.prepareSave(values);
        
        values.put(NetworkInterfaceDB.COLUMN_networkGroup, networkGroup.name());
        values.put(NetworkInterfaceDB.COLUMN_simSerialNumber, simSerialNumber);
        values.put(NetworkInterfaceDB.COLUMN_mnc, mnc);
        values.put(NetworkInterfaceDB.COLUMN_mcc, mcc);
    }
    
    @Override
    protected void prepareGet(Cursor c)
    {
        // Reads back the columns written by prepareSave. The stored group text must match an enum
        // constant name exactly, or valueOf throws IllegalArgumentException.
        super.prepareGet(c);
        
        int idx;
        
        idx = c.getColumnIndex(NetworkInterfaceDB.COLUMN_networkGroup);
        networkGroup = NetworkGroup.valueOf(c.getString(idx));
        
        idx = c.getColumnIndex(NetworkInterfaceDB.COLUMN_simSerialNumber);
        simSerialNumber = c.getString(idx);
        
        idx = c.getColumnIndex(NetworkInterfaceDB.COLUMN_mnc);
        mnc = c.getString(idx);
        
        idx = c.getColumnIndex(NetworkInterfaceDB.COLUMN_mcc);
        mcc = c.getString(idx);
    }
    
    @Override
    public void save()
    {
        save(NetworkInterfaceDB.URI_CONTENT_PROVIDER);
    }
    
    public void saveOrGet()
    {
        // Finds the row matching this object's key and loads its values over the local fields, or
        // inserts this object when no row matches.
        final ContentResolver cr = getContentResolver();
        final Cursor c;
        
        if (NetworkGroup.Wifi.equals(this.networkGroup))
        {
            /* 
             * There is only one row of "wifi".
             * Wifi network interface is not specified by sim serial number.
             * Column "simSerialNumber" can be null.
             * For Wifi network group, "mnc" and "mcc" are null.
             */
            c = cr.query(
                    NetworkInterfaceDB.URI_CONTENT_PROVIDER, 
                    null, 
                    "networkGroup=? ", 
                    new String[] {this.networkGroup.name()}, 
                    null); 
        }
        else
        {
            // For a mobile group the serial number is part of the key, so a null serial stops the
            // lookup with an exception.
            if (this.simSerialNumber == null)
                throw new IllegalStateException("Can't detect the network interface. NetworkGroup is not \"Wifi\" and sim serial number is null.");
            
            final String selection = "networkGroup=? AND simSerialNumber=?";
            final String[] selectionArgs = new String[]{networkGroup.name(), simSerialNumber};
            // The combination of values of "networkGroup" and "simSerialNumber" is unique.
            
            c = cr.query(NetworkInterfaceDB.URI_CONTENT_PROVIDER, 
                    null,
                    selection, 
                    selectionArgs, 
                    null);
        }
        
        // A null cursor and an empty result both lead to an insert.
        if ((c != null) && c.moveToFirst())
        {
            prepareGet(c);
        }
        else
        {
            save();
        }
        
        // The cursor is closed on both the load path and the insert path.
        if (c != null)
        {
            c.close();
        }
    }
    
    @Override
    public void delete()
    {
        // Deletes by primary key, so the id must already have come from a save or a load.
        final Uri uri = NetworkInterface.getUriByPK(this.getId());

        final ContentResolver cr = getContentResolver();
        cr.delete(uri, null, null);
    }
    
    public static NetworkInterface get(int networkInterfaceId)
    {
        // The returned object stays unfilled when no row has the given id.
        final NetworkInterface data = new NetworkInterface();
        
        final ContentResolver cr = getContentResolver();
        final Cursor c = cr.query(
                NetworkInterface.getUriByPK(networkInterfaceId), 
                null, 
                null, 
                null, 
                null);
        if (c.moveToFirst())
        {
            data.prepareGet(c);
        }
        if (c != null)
        {
            c.close();
        }
        
        return data;
    }
    
    public static NetworkInterface getWifiNetworkInterface()
    {
        NetworkInterface ni = new NetworkInterface();
        
        ni.setNetworkGroup(NetworkInterface.NetworkGroup.Wifi);
        ni.saveOrGet();
        
        return ni;
    }

    public static NetworkInterface getMobileNetworkInterface()
    {
        String serialNumber = SimInfoMonitor.getSerialNumberFromSharedPref();
        String operator = SimInfoMonitor.getOperatorFromSharedPref();
        
        // An empty cached value triggers a read from the system. Only non-empty results are
        // written back, so a missing SIM is retried on the next call.
        if (serialNumber.length() < 1)
        {
            serialNumber = SimInfoMonitor.getSerialNumberFromSystem();
            
            if (serialNumber.length() > 0)
            {
                SimInfoMonitor.saveSerialNumberToSharedPref(serialNumber);
            }
        }
        
        if (operator.length() < 1)
        {
            operator = SimInfoMonitor.getOperatorFromSystem();
            
            if (operator.length() > 0)
            {
                SimInfoMonitor.saveOperatorToSharedPref(operator);
            }
        }
        
        NetworkInterface ni = new NetworkInterface();
        
        ni.setNetworkGroup(NetworkInterface.NetworkGroup.Mobile);
        ni.setSimSerialNumber(serialNumber);
        // The MCC and the MNC are both parsed from the single operator string.
        ni.setMcc(SimInfoMonitor.parseMCC(operator));
        ni.setMnc(SimInfoMonitor.parseMNC(operator));
        ni.saveOrGet();
        
        return ni;
    }
    
    public String getName()
    {
        String name;
        
        // Maps the group to a localized label; the result is null when no group is set.
        if (NetworkGroup.Wifi.equals(this.networkGroup))
        {
            name = getContext().getResources().getString(R.string.wi_fi);
        }
        else if (NetworkGroup.Mobile.equals(this.networkGroup))
        {
            name = getContext().getResources().getString(R.string.mobile);
        }
        else
        {
            name = null;
        }
        
        return name;
    }
    
    public NetworkGroup getNetworkGroup()
    {
        return this.networkGroup;
    }
    
    public void setNetworkGroup(NetworkGroup networkGroup)
    {
        this.networkGroup = networkGroup;
    }
    
    public String getSimSerialNumber()
    {
        return this.simSerialNumber;
    }
    
    public void setSimSerialNumber(String simSerialNumber)
    {
        this.simSerialNumber = simSerialNumber;
    }
    
    public String getMnc()
    {
        return this.mnc;
    }
    
    public void setMnc(String mnc)
    {
        this.mnc = mnc;
    }
    
    public String getMcc()
    {
        return this.mcc;
    }
    
    public void setMcc(String mcc)
    {
        this.mcc = mcc;
    }
}
