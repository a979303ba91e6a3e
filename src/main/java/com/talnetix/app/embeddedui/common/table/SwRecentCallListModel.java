package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.recordings.RecordingReverseTimeComparator;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.monitor.MonitorClientManager;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.recorder.RecorderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 *  Maintains the list of active/recently completed calls for the embedded product
 */
public class SwRecentCallListModel extends SwCallListModel
        implements RecorderListener {

    /**
     * Guards activeCalls and observedCall together, so the row count and row lookups see both in
     * one consistent state.
     */
    private Object updateLock = new Object();

    private Recording observedCall;
    /**
     * Sized to the channel count, which is read once from EmbeddedDB at construction.
     */
    private ArrayList activeCalls = new ArrayList( maxActiveRows() );
    /**
     * Recorder callbacks append here from their own thread; each queued Swing task takes exactly
     * one entry from the front, so entries are handled in arrival order.
     */
    private List recordingsForProcessing = Collections.synchronizedList( new ArrayList() );

    /**
     *  Constructor for the SwRecentCallListModel object
     */
    public SwRecentCallListModel() {
        super();

        observedCall = null;

        Recorder.getInstance().addListener(this);
    }

    // SwCallListModel implementation

    /**
     *  Gets the number of calls
     *
     *@return    The rowCount value
     */
    public int getRowCount() {
        synchronized (updateLock) {
            int cnt = activeCalls.size();
            // The observed call takes an extra row ahead of all active calls.
            if (isCallObserved()) {
                cnt++;
            }
            return cnt;
        }
    }

    /**
     *  Gets the recording at the specified row index
     *
     *@param  row The row index
     *@return     The recording object, or null if row is out of range
     */
    public Recording getRecording( int row ) {
        synchronized (updateLock) {
            int idx = row;
            if (isCallObserved()) {
                if (row == 0) {
                    return observedCall;
                }
                // With an observed call, table row n maps to activeCalls index n-1.
                idx--;
            }
            Recording rec = null;
            try {
                rec = (Recording)activeCalls.get( idx );
            } catch (IndexOutOfBoundsException ignored) {}
            return rec;
        }
    }

    // RecorderListener implementation

    /**
     *  Called when a recording has started call processing. The list update is
     *  deferred to the Swing event thread via invokeLater().
     *
     *@param  rec  The recording object for the newly started recording.
     */
    public void recordingStarted( Recording rec ) {
        // Queue first, then schedule, so the Swing task always finds at least this entry at index
        // 0.
        recordingsForProcessing.add( rec );
        SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    doRecordingStarted();
                }
            } );
    }

    /**
     *  Called when a recording has updated call data (e.g., a phone number)
     *
     *@param  rec  The recording object that has been updated
     */
    public void recordingUpdated( Recording rec ) {
        recordingsForProcessing.add( rec );
        SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    doRecordingUpdated();
                }
            } );
    }

    /**
     *  Called when a recording has been stored to the archive database
     *
     *@param  rec  The recording object that was stored to the database
     */
    public void recordingStored( Recording rec ) {
        // NOP
    }

    /**
     *  Called when a recording has been terminated/ended due to idle or real end of call
     *
     *@param  rec  The recording object that has been terminated/ended
     */
    public void recordingEnded( Recording rec ) {
        recordingsForProcessing.add( rec );
        SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    doRecordingEnded();
                }
            } );
    }

    /**
     *  Called when a remote entity has updated the extension record code settings
     *  on the recorder.
     *
     *@param  extension  The extension the record code start request was issued for
     */
    public void startRecordCodeForExtension( String extension ) {
        // NOP
    }

    /**
     *  Called when a remote entity has updated the extension record code settings
     *  on the recorder.
     *
     *@param  extension  The extension the record code stop request was issued for
     */
    public void stopRecordCodeForExtension( String extension ) {
        // NOP
    }

    /**
     *  Determines if a call is being monitored/observed
     *
     *@return    true if there is a call being monitored
     */
    public boolean isCallObserved() {
        return ( observedCall != null );
    }

    /**
     *  Gets the call row being observed. The observed call is always shown
     *  in the first row.
     *
     *@return    The row index of observed call.
     */
    public int getObservedCallRow() {
        return 0;
    }

    // Implementation

    private void doRecordingStarted() {

        synchronized (updateLock) {

            // The head of the queue is the oldest pending event, which pairs it with the task
            // scheduled for it.
            Recording rec = (Recording)recordingsForProcessing.get( 0 );

            //If the call is local and needs to be observed, set it as the observed call
            if ( rec.getChannelNumber() == MonitorClientManager.getInstance().getLocallyMonitoredChannel() ) {
                // An earlier observed call goes back into its sorted position in activeCalls.
                if (isCallObserved()) {
                    activeCalls.add( upperBound( activeCalls, observedCall ), observedCall );
                }
                observedCall = rec;

                recordingsForProcessing.remove( 0 );

                // Row 0 is inserted for the new observed call.
                fireTableRowsInserted( getObservedCallRow(), getObservedCallRow() );
            } else {
                // Keeps activeCalls sorted by RecordingReverseTimeComparator, which the binary
                // searches elsewhere depend on.
                int idx = upperBound( activeCalls, rec );
                activeCalls.add( idx, rec );

                // Shifted by one because the observed call occupies row 0.
                int row = (isCallObserved()) ? (idx + 1) : idx;

                recordingsForProcessing.remove( 0 );

                fireTableRowsInserted( row, row );
            }
        }
    }

    private void doRecordingEnded() {

        synchronized (updateLock) {

            Recording rec = (Recording)recordingsForProcessing.get( 0 );

            // The observed call is never in activeCalls, so it is matched and removed separately.
            if (isCallObserved() && observedCall.isSameAs( rec )) {

                observedCall = null;

                recordingsForProcessing.remove( 0 );

                fireTableRowsDeleted( getObservedCallRow(), getObservedCallRow() );

                return;
            }

            int idx = getRecordingIdx( activeCalls, rec );

            if (idx >= 0) {

                activeCalls.remove( idx );

                // Computed after the observed check, so the shift matches the row the call
                // occupied before removal.
                int row = (isCallObserved()) ? (idx + 1) : idx;

                recordingsForProcessing.remove( 0 );

                fireTableRowsDeleted( row, row );
            } else {
                // The entry is still dequeued when the call is not found, so later events stay
                // paired with their tasks.
                recordingsForProcessing.remove( 0 );
            }
        }
    }

    private void doRecordingUpdated() {

        synchronized (updateLock) {

            Recording rec = (Recording)recordingsForProcessing.get( 0 );

            // Only moves a call between the observed slot and activeCalls.
            if (!isCallObserved()) {
                if (rec.isMonitored()) {
                    int idx = getRecordingIdx( activeCalls, rec );
                    if (idx >= 0) {
                        observedCall = rec;
                        activeCalls.remove( idx );
                    } else {
                        logger.info( "Can not update list for monitoring, got idx=" + idx );
                    }
                }
            } else {
                // A call that stops being monitored goes back into its sorted position in
                // activeCalls.
                if (observedCall.isSameAs( rec ) && !rec.isMonitored()) {
                    int idx = upperBound( activeCalls, rec );
                    activeCalls.add( idx, rec );
                    observedCall = null;
                }
            }
            // Dequeued on every path so the queue and the scheduled tasks stay in step.
            recordingsForProcessing.remove( 0 );
            fireTableDataChanged();
        }
    }

    private int maxActiveRows() {
        ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
        return cc.getChannelCount();
    }

    /**
     *  Gets the index of a Recording object from a call list
     *
     *@param  callsList The call list
     *@param  aRec      The recording object of interest
     *@return           The idx of the recording object within the list, or -1 if not found
     */
    private int getRecordingIdx( List callsList, Recording aRec ) {

        // binarySearch requires callsList sorted by the same comparator; a hit only means the
        // times compare equal, so the channel is checked next.
        int idx = Collections.binarySearch( callsList, aRec, new RecordingReverseTimeComparator() );
        if ( idx >= 0 ) {
            // Reads activeCalls rather than callsList; every caller passes activeCalls, so they
            // are the same list.
            Recording idxRec = (Recording)activeCalls.get( idx );

            if ( idxRec.getChannelNumber() != aRec.getChannelNumber() ) {
                idx = -1;   // Counts as a failed search
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("Binary search got wrong idx=" + idx);
            }
        }

        // If we didn't get an index, fallback to scanning the list, looking for a recording with the same start time
        // and channel number

        if (idx < 0) {

            // Linear scan from the end; idx tracks the position of the iterator. If nothing
            // matches, the loop leaves idx at -1.
            idx = callsList.size() - 1;
            ListIterator itr = callsList.listIterator( callsList.size() );
            while (itr.hasPrevious()) {
                Recording lRec = (Recording)itr.previous();
                if ((lRec.getStartDateTime().getTime() == aRec.getStartDateTime().getTime()) && (lRec.getChannelNumber() == aRec.getChannelNumber())) {
                    return idx;
                }
                idx--;
            }
        }

        return idx;
    }

    /**
     *  Gets the index where a Recording would be added to a call list
     *
     *@param  activeCalls The call list
     *@param  aRec        The recording object to place
     *@return             The index within the list where the recording would be placed
     */
    private int upperBound( List activeCalls, Recording aRec ) {
        int idx = Collections.binarySearch( activeCalls, aRec, new RecordingReverseTimeComparator() );
        if (idx >= 0) return idx;
        // A miss returns -(insertion point) - 1, so for example -3 becomes index 2. A hit inserts
        // before the equal element.
        return -(idx + 1);
    }

    private static Logger logger = Logger.getLogger( "com.talnetix.app.embeddedui.common.table" );

    private void dumpActiveCalls() {
        StringBuffer sb = new StringBuffer();
        if (isCallObserved()) {
            sb.append( "\nM->" + observedCall.getChannelNumber() + " | " + observedCall.getStartDateTime().getTime() );
        }

        ListIterator itr = activeCalls.listIterator();
        while (itr.hasNext()) {
            Recording lRec = (Recording)itr.next();
            sb.append( "\nA->" + lRec.getChannelNumber() + " | " + lRec.getStartDateTime().getTime() );
        }
        logger.debug( sb.toString() );
    }

}
