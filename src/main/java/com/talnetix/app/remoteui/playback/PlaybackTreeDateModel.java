package com.talnetix.app.remoteui.playback;

import com.talnetix.app.bom.AuthorisedExtensionsSet;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.common.TalnetixTreeModel;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.base.exception.DbBusyException;
import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.pmodel.DBConstants;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBRebuilder;
import com.talnetix.base.pmodel.DBase;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.base.search.DateExtensionCriteria;
import com.talnetix.base.settings.ArchiveSettings;
import com.talnetix.base.util.DBCodec;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Builds the playback tree of local and remote recording sources, grouped either date then
 * extension or extension then date. Most expandable nodes get a "..." placeholder child (row type
 * 3) so they show as expandable and are filled in on demand by rebuildNode.
 */
public class PlaybackTreeDateModel extends TalnetixTreeModel {
    private DefaultMutableTreeNode remoteResources;
    /**
     * Set while listing a network share's recorder folders and left at the last configured
     * recorder in sorted folder-name order. Later USB archive expansions filter by this profile's
     * authorised extensions, so the filter depends on which share was last expanded. Type 9
     * archive expansions apply the profile of the recorder folder that holds the archive.
     */
    private TRProfile lastTRNodeRebuilt = null;

    public PlaybackTreeDateModel(UserProfile up) {
        super(up);
    }

    /**
     * A non-numeric folder or recorder name counts as not configured, not as an error. Profiles
     * are matched by numeric recorder ID, so "007" matches ID 7.
     */
    public boolean isConfiguredRecorderID(String recIDStr) {
        try {
            int recID = Integer.parseInt(recIDStr);
            TRProfile[] trProfiles = userProfile.getTRProfiles();
            for (int i = 0; i < trProfiles.length; i++) {
                if (recID == trProfiles[i].getRecorderID()) {
                    return true;
                }
            }
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Same match rules as isConfiguredRecorderID. Returns the first profile with that ID, or null
     * when the name is not numeric or no profile has that ID.
     */
    public TRProfile getTRProfile(String recIDStr) {
        try {
            int recID = Integer.parseInt(recIDStr);
            TRProfile[] trProfiles = userProfile.getTRProfiles();
            for (int i = 0; i < trProfiles.length; i++) {
                if (recID == trProfiles[i].getRecorderID()) {
                    return trProfiles[i];
                }
            }
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Repopulates the children of the node being expanded, choosing the work by the row's parent
     * section and row type. Most branches begin with removeAllChildren, so calling it again
     * replaces the children instead of duplicating them. bDatesFirst selects date-then-extension
     * or extension-then-date grouping.
     */
    public void rebuildNode(DefaultMutableTreeNode node, boolean bDatesFirst) {
        TalnetixTreeObject userObject = (TalnetixTreeObject) node.getUserObject();
        if ((userObject.getParentSection() == 100) && (userObject.getTreeRowType() == 2)) {
            // CD Drives Folder, add in the current possible CD locations
            node.removeAllChildren();

            String driveLetter = userProfile.findCDDrive();

            DefaultMutableTreeNode driveNode = new DefaultMutableTreeNode(new TalnetixTreeObject(driveLetter, 4, 100));
            node.add(driveNode);
            DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 100));
            driveNode.add(dmtnFakeChild);
        } else if (userObject.getTreeRowType() == 4) {
            // Clear off the node anyway in case it was loaded before
            node.removeAllChildren();

            // Expand a CD drive, we will load up the contents of that
            // CD Database and fetch the available matches
            try {
                // loadCD overwrites the shared media database on every CD expansion, so each
                // expansion reflects the disc currently in the drive.
                if (loadCD(userProfile.findCDDrive()) == true) {
                    int nodeCnt = 0;
                    ArrayList dateChannelList = null;  // Initialize just in case the database is empty
                    if (bDatesFirst == true) {
                        // We have a loaded CD Database
                        dateChannelList = DBManager.getMediaDB().getRecordingTable().getCachedDateExtensionCriteria("LOCAL_USER");

                        // Now fill in off the tree based on the available information
                        nodeCnt = addDateExtensionCriteria(dateChannelList, node, 4, null, null);
                    } else {
                        // We have a loaded CD Database
                        dateChannelList = DBManager.getMediaDB().getRecordingTable().getCachedExtensionDateCriteria("LOCAL_USER");

                        // Now fill in off the tree based on the available information
                        nodeCnt = addExtensionDateCriteria(dateChannelList, node, 4, null, null);
                    }

                    // The CD branch has no separate fetch/fill stage. Any exception from the load
                    // or the fill falls to the catch below, which restores the placeholder.
                    if (nodeCnt == 0) {
                        DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 100));
                        node.add(dmtnFakeChild);
                    }
                } else {
                    // Add the fake child back into the tree
                    // so that it can be expanded later on if needbe
                    DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 100));
                    node.add(dmtnFakeChild);
                }
            } catch (Exception e) {
                // If an exception occurs when trying to add the nodes
                // clear off the node
                node.removeAllChildren();

                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 100));
                node.add(dmtnFakeChild);
            }
        } else if ((userObject.getParentSection() == 101) && (userObject.getTreeRowType() == 2)) {
            // USB Drives Folder, add in the current possible USB locations
            node.removeAllChildren();

            String driveLetter = userProfile.getResourceUSB();
            // With no USB resource configured, the folder is left with no children at all, so it
            // cannot be expanded again until the whole tree is rebuilt.
            if (driveLetter == null) {
                return;
            }

            // Create a filesystem path to the archive database
            String dbName = driveLetter + File.separator + "trvr-archive" + File.separator + "archDB";

            DefaultMutableTreeNode driveNode = new DefaultMutableTreeNode(new TalnetixTreeObject(driveLetter, 5, 101, dbName));
            node.add(driveNode);
            DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 101));
            driveNode.add(dmtnFakeChild);
        } else if (userObject.getTreeRowType() == 5) {
            // Clear off the node anyway in case it was loaded before
            node.removeAllChildren();

            // Expand a USB drive, we will load up the contents of that
            // archive database and fetch the available matches
            String dbName = userObject.getTreeRowValue() + File.separator + "trvr-archive" + File.separator + "archDB";

            // See if that file exists and that we refresh based on that
            if (FileMgr.fileExists(dbName) == false) {
                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 101));
                node.add(dmtnFakeChild);
                return;
            }

            // Else we clear off the node to redo it
            ArrayList dateChannelList = null;
            // The lists are fetched inside this try, and the finally closes the archive database,
            // before any tree nodes are added. The tree filling below runs on data that is already
            // loaded, with the database already closed.
            try {
                DBase db = DBManager.getDB(dbName);
                RecordingTable table = db.getRecordingTable();

                // Load up the available date and extension
                if (bDatesFirst == true) {
                    dateChannelList = table.getCachedDateExtensionCriteria("LOCAL_USER");
                } else {
                    dateChannelList = table.getCachedExtensionDateCriteria("LOCAL_USER");
                }

                // Update the sorted criteria with the authorized extension checks
                if (lastTRNodeRebuilt != null) {
                    dateChannelList = updateDateExtListForAuthExtensions(dateChannelList, lastTRNodeRebuilt);
                }
            } catch (SQLite.Exception e) {
                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 101));
                node.add(dmtnFakeChild);
                return;
            } catch (DbUnavailableException e) {
                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 101));
                node.add(dmtnFakeChild);
                return;
            } catch (SQLException e) {
                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 101));
                node.add(dmtnFakeChild);
                return;
            } finally {
                // Runs on every path, including the early returns in the catch blocks, so a failed
                // read does not leave the database open.
                DBManager.closeDB(dbName);
            }

            try {
                int nodeCnt = 0;

                // Now fill in the node based on the available information
                if (bDatesFirst == true) {
                    nodeCnt = addDateExtensionCriteria(dateChannelList, node, 5, dbName, null);
                } else {
                    nodeCnt = addExtensionDateCriteria(dateChannelList, node, 5, dbName, null);
                }

                if (nodeCnt == 0) {
                    // Add a fake child to show that
                    // there is no data on that database
                    DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 101));
                    node.add(dmtnFakeChild);
                }
            } catch (Exception e) {
                // If an exception occurs when trying to add the nodes
                // clear off the node
                node.removeAllChildren();

                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 101));
                node.add(dmtnFakeChild);
            }
        } else if ((userObject.getParentSection() == 102) && (userObject.getTreeRowType() == 2)) {
            // Local Folders Folder, add in the local folders section
            node.removeAllChildren();

            // Make the categories root nodes
            Vector localFolderPaths = userProfile.getResourcePathsList();

            // An empty path list still gets a placeholder child, so the folder stays expandable
            // once paths are configured.
            if (localFolderPaths.isEmpty()) {
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 102));
                node.add(dmtnFakeChild);
                return;
            }

            // Add the categories to the node
            for (int i = 0; i < localFolderPaths.size(); i++) {
                // Run through the paths adding them to the node.
                DefaultMutableTreeNode localFolderNode = new DefaultMutableTreeNode(new TalnetixTreeObject(localFolderPaths.get(i), 6, 102, (String) localFolderPaths.get(i)));
                node.add(localFolderNode);

                // Just so we have something in there to load on demand
                // we create a fake child and set it up so that when we
                // try to expand the category it loads up the next set
                // of directories in the tree.
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 102));
                localFolderNode.add(dmtnFakeChild);
            }

        } else if ((userObject.getParentSection() == 102) && (userObject.getTreeRowType() == 6)) {
            // Clear off the node anyway in case it was loaded before
            node.removeAllChildren();

            // Expand a local folder node, we will load up the contents of that
            // local database list and fetch the available matches
            String localFolderPath = (String) userObject.getTreeRowValue();

            // Now we have our root path, we go looking for the recordings
            ArrayList dateChannelList = null;
            try {
                int nodeCnt = 0;

                // Load up the available date and extension
                if (bDatesFirst == true) {
                    // The folder path gets a trailing separator and is encoded with DBCodec before
                    // the lookup. Stored keys are assumed to use the same form, for example
                    // "D:\rec" becomes the encoding of "D:\rec\".
                    dateChannelList = LocalFolderDatabase.getInstance().getDateChannelCriteria(DBCodec.encode(localFolderPath + File.separator));

                    // Now fill in the node based on the available information
                    nodeCnt = addDateExtensionCriteria(dateChannelList, node, 6, localFolderPath, null);
                } else {
                    dateChannelList = LocalFolderDatabase.getInstance().getChannelDateCriteria(DBCodec.encode(localFolderPath + File.separator));

                    // Now fill in the node based on the available information
                    nodeCnt = addExtensionDateCriteria(dateChannelList, node, 6, localFolderPath, null);
                }

                if (nodeCnt == 0) {
                    // Add a fake child to show that
                    // there is no data on that database
                    DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 102));
                    node.add(dmtnFakeChild);
                }
            } catch (Exception e) {
                // If an exception occurs when trying to add the nodes
                // clear off the node
                node.removeAllChildren();

                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 102));
                node.add(dmtnFakeChild);
            }
        } else if ((userObject.getParentSection() == 103) && (userObject.getTreeRowType() == 2)) {
            // Clear off the node anyway in case it was loaded before
            node.removeAllChildren();

            // Add a node for each configured network share
            Vector asList = userProfile.getNetworkArchiveList();
            for (int i = 0; i < asList.size(); i++) {
                NetworkShareNodeObject nsNodeObject = new NetworkShareNodeObject(((ArchiveSettings) asList.get(i)));
                DefaultMutableTreeNode localNetworkShareNode = new DefaultMutableTreeNode(new TalnetixTreeObject(nsNodeObject, 7, 103, nsNodeObject.getArchiveSettings().getNsPath()));
                node.add(localNetworkShareNode);

                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 103));
                localNetworkShareNode.add(dmtnFakeChild);
            }
        } else if (userObject.getTreeRowType() == 7) {
            // Clear off the node anyway in case it was loaded before
            node.removeAllChildren();

            NetworkShareNodeObject nodeObject = (NetworkShareNodeObject) userObject.getTreeRowValue();

            // A detached share gets only the placeholder. Expanding it again retries the attach
            // check instead of listing the directory.
            if (nodeObject.isAttached() == false) {
                // Our Network share isn't attached show them the ... to be
                // able to attempt it on their own
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 7));
                node.add(dmtnFakeChild);
                return;
            }

            String dirName = nodeObject.getLocalDrive();
            File dir = new File(dirName);
            // File.list returns null if the path is not a readable directory. That case is checked
            // below and leaves the share node with no children.
            String filesInDir[] = dir.list();

            // Let us put all the TRs in order
            if (filesInDir != null && filesInDir.length > 0) {
                // Sorting makes the folder names appear in a stable order and also decides which
                // recorder ends up in lastTRNodeRebuilt.
                Arrays.sort(filesInDir);

                for (int i = 0; i < filesInDir.length; i++) {
                    // Only folders named with a configured recorder ID are shown. Other folders on
                    // the share are ignored.
                    if (isConfiguredRecorderID(filesInDir[i]) == true) {
                        // Setup the last TR that we are building trees for
                        // so that its authorized extensions can be applied
                        // when its archives are expanded.
                        lastTRNodeRebuilt = getTRProfile(filesInDir[i]);

                        DefaultMutableTreeNode localTrNode = new DefaultMutableTreeNode(new TalnetixTreeObject(filesInDir[i], 8, 7, dirName + File.separator + filesInDir[i]));
                        node.add(localTrNode);

                        DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 7));
                        localTrNode.add(dmtnFakeChild);
                    }
                }
            }
        } else if (userObject.getTreeRowType() == 8) {
            // Clear off the node anyway in case it was loaded before
            node.removeAllChildren();

            String dirName = userObject.getTreeRowInfo();

            File dir = new File(dirName);
            String filesInDir[] = dir.list();

            // Let us put all the archives in order
            if (filesInDir != null && filesInDir.length > 0) {
                Arrays.sort(filesInDir);

                for (int i = 0; i < filesInDir.length; i++) {
                    // Every entry in the recorder folder is treated as an archive, whether or not
                    // it contains archDB. A missing archDB is handled when the archive node is
                    // expanded.
                    String dbName = dirName + File.separator + filesInDir[i] + File.separator + "archDB";

                    DefaultMutableTreeNode localArchiveNode = new DefaultMutableTreeNode(new TalnetixTreeObject(filesInDir[i], 9, 8, dbName));
                    node.add(localArchiveNode);

                    DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 9));
                    localArchiveNode.add(dmtnFakeChild);
                }
            }
        } else if (userObject.getTreeRowType() == 9) {
            // Clear off the node anyway in case it was loaded before
            node.removeAllChildren();

            String dbName = userObject.getTreeRowInfo();

            // See if that file exists and that we refresh based on that
            if (FileMgr.fileExists(dbName) == false) {
                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 9));
                node.add(dmtnFakeChild);
                return;
            }

            ArrayList dateChannelList = null;
            // The archive's folder sits in the folder named with its recorder's ID.
            TRProfile trProfile = getTRProfile(new File(dbName).getParentFile().getParentFile().getName());
            try {
                DBase db = DBManager.getDB(dbName);
                RecordingTable table = db.getRecordingTable();

                // Load up the available date and extension
                if (bDatesFirst == true) {
                    dateChannelList = table.getCachedDateExtensionCriteria("LOCAL_USER");
                } else {
                    dateChannelList = table.getCachedExtensionDateCriteria("LOCAL_USER");
                }

                // Update the sorted criteria with the authorized extension checks
                if (trProfile != null) {
                    dateChannelList = updateDateExtListForAuthExtensions(dateChannelList, trProfile);
                }
            } catch (SQLite.Exception e) {
                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 9));
                node.add(dmtnFakeChild);
                return;
            } catch (DbUnavailableException e) {
                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 9));
                node.add(dmtnFakeChild);
                return;
            } catch (SQLException e) {
                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 9));
                node.add(dmtnFakeChild);
                return;
            } finally {
                DBManager.closeDB(dbName);
            }

            try {
                int nodeCnt = 0;

                // Now fill in the node based on the available information
                if (bDatesFirst == true) {
                    nodeCnt = addDateExtensionCriteria(dateChannelList, node, 9, dbName, null);
                } else {
                    nodeCnt = addExtensionDateCriteria(dateChannelList, node, 9, dbName, null);
                }

                if (nodeCnt == 0) {
                    // Add a fake child to show that
                    // there is no data on that database
                    DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 9));
                    node.add(dmtnFakeChild);
                }
            } catch (Exception e) {
                // If an exception occurs when trying to add the nodes
                // clear off the node
                node.removeAllChildren();

                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 9));
                node.add(dmtnFakeChild);
            }
        } else if (userObject.getTreeRowType() == 10) {
            // Clear off the node anyway in case it was loaded before
            node.removeAllChildren();

            // Expand a Recorder, we will ask the TR
            // for its available dates and extensions
            TRProfile trProfile = (TRProfile) userObject.getTreeRowValue();

            try {
                Connection con = ConnectionManager.getConnection(trProfile);

                // When the connection is not logged in, the node is left with no children and no
                // placeholder. The recorder then cannot be re-expanded until the tree is rebuilt.
                if (con.isConnectionLoggedIn()) {
                    ArrayList dateChannelList = null;
                    // Load up the available date and extension
                    if (bDatesFirst == true) {
                        dateChannelList = con.getDatabaseService().getDateExtensionCriteria(con.getSecurityKey());
                    } else {
                        dateChannelList = con.getDatabaseService().getExtensionDateCriteria(con.getSecurityKey());
                    }

                    // Update the sorted criteria with the authorized extension checks
                    dateChannelList = updateDateExtListForAuthExtensions(dateChannelList, trProfile);

                    // Now fill in off the tree based on the available information
                    if (bDatesFirst == true) {
                        // Unlike the local sources, an empty result here adds no placeholder, so
                        // the node count is ignored.
                        addDateExtensionCriteria(dateChannelList, node, 10, null, con);
                    } else {
                        addExtensionDateCriteria(dateChannelList, node, 10, null, con);
                    }
                }
            } catch (DbBusyException e1) {
                // A busy recorder is handed to PlaybackControl, which decides what to do. The node
                // is left empty after its children were cleared above.
                PlaybackControl.getInstance().handleBusyException(e1);
            } catch (Exception e) {
                // We will print out the trace
                e.printStackTrace();

                // Add the fake child back into the tree
                // so that it can be expanded later on if needbe
                node.removeAllChildren();
                node.add(new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 104)));
            }
        }
    }

    public void refreshRemoteResources() {
        remoteResources = null;
    }

    /**
     * Callers must use getModel(boolean), since the grouping order has to be chosen.
     */
    public javax.swing.tree.DefaultTreeModel getModel() {
        throw new RuntimeException("NOT Implemented");
    }

    /**
     * Builds a new tree each time. Local sources are filled immediately, while each recorder is
     * expandable only if it is not dial-up or is the current dial-up profile, so idle dial-up
     * recorders cannot be expanded and so never start a connection.
     */
    public DefaultTreeModel getModel(boolean pbDatesFirst) {
        String sRootDescription = StringUtils.printf(Messages.getString("PlaybackTreeDateModel.TR_-_%s_1"), userProfile.getUserName());  //$NON-NLS-1$

        DefaultMutableTreeNode dmtnRootNode = new DefaultMutableTreeNode(new TalnetixTreeObject(sRootDescription, 1), true);

        // Run through the local resources adding them into the tree
        addLocalResources(dmtnRootNode, pbDatesFirst);

        // Add the remote resources to the tree
        remoteResources = new DefaultMutableTreeNode(
                // Net Resources folder for user tr's known
                new TalnetixTreeObject(Messages.getString("PlaybackTreeDateModel.Total_Recalls_4"), 2, 104)  //$NON-NLS-1$
        );
        // remoteResources holds the node from the latest build; refreshRemoteResources only drops
        // this reference.
        dmtnRootNode.add(remoteResources);

        // Add a node for each configured TR
        TRProfile[] trProfiles = userProfile.getTRProfiles();

        for (int i = 0; i < trProfiles.length; i++) {
            TRProfile trProfile = trProfiles[i];

            // The TRProfile given to the constructor is replaced straight away by an
            // TalnetixTreeObject of row type 10, which is the value rebuildNode reads for this node.
            DefaultMutableTreeNode trNode = new DefaultMutableTreeNode(trProfile, true);
            trNode.setUserObject(new TalnetixTreeObject(trProfile, 10, 10));
            remoteResources.add(trNode);

            if (trProfile.isDialup() == false || (ConnectionManager.getInstance().isCurrentDialupProfile(trProfile))) {
                // Add the dummy node to be able to poll it for this node
                DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...", 3, 104));  //$NON-NLS-1$
                trNode.add(dmtnFakeChild);
            }
        }

        // Done our processing return the defaulttree
        return new DefaultTreeModel(dmtnRootNode);
    }

    private String getFormattedDate(Date d) {
        return DateTimeFormatter.getPrintableDateFormat().format(d);
    }

    /**
     * Returns a new list holding only the criteria whose extension the profile authorises, in the
     * same order as the input. An empty input gives an empty list. The input list is left
     * unchanged.
     */
    private ArrayList updateDateExtListForAuthExtensions(ArrayList criteriaList, TRProfile profile) {
        ArrayList updatedList = new ArrayList();

        // Get the set of authorised extensions and do a sanity check against them.
        AuthorisedExtensionsSet authExtensions = profile.getAuthorizedExtensions();
        DateExtensionCriteria criteria;

        for (int i = 0; i < criteriaList.size(); i++) {
            criteria = (DateExtensionCriteria) criteriaList.get(i);

            if (authExtensions.isAuthorized(criteria.getExtension()) == true) {
                // Add the date Extension to the updated list
                updatedList.add(criteria);
            }
        }

        return updatedList;
    }

    /**
     * Expects the list sorted by date, so equal formatted dates sit next to each other. Each run
     * of equal dates makes one date node, and each usable extension becomes a child of it. The
     * return value counts date nodes only, so a date whose entries all have blank extensions still
     * counts.
     */
    private int addDateExtensionCriteria(ArrayList plstDateChannel, DefaultMutableTreeNode ptnParent, int piNodeType, String psInfo, Connection con) {
        String sDate;
        String sLastDate = ""; //$NON-NLS-1$

        String ext;
        DateExtensionCriteria criteria;
        DefaultMutableTreeNode dateNode = null;
        int nodeCnt = 0;

        // Loop through our sorted list, formatting the
        // date to a nice printable dateFormat
        for (int k = 0; k < plstDateChannel.size(); k++) {
            criteria = (DateExtensionCriteria) plstDateChannel.get(k);
            sDate = getFormattedDate(criteria.getDate());

            // Grouping compares the formatted date string, not the Date value. Two times on the
            // same printable day fall under a single date node.
            if (!sDate.equals(sLastDate)) {
                // If we have reached a new date,
                // Add the node to the tree with the formatted date
                dateNode = new DefaultMutableTreeNode(new TalnetixTreeObject(sDate, 11, piNodeType, psInfo));
                ptnParent.add(dateNode);
                sLastDate = sDate;
                // Bump our user node count
                nodeCnt++;
            }

            ext = criteria.getExtension();
            // An entry with a null, empty or literal "null" extension still creates its date node,
            // but adds no child under it.
            if (ext == null || ext.length() <= 0 || ext.equals("null")) //$NON-NLS-1$
            {
                continue;
            } else {
                // Add the extension Node
                dateNode.add(new DefaultMutableTreeNode(new TalnetixTreeObject(ext, 12, piNodeType, psInfo)));
            }
        }

        return nodeCnt;
    }

    /**
     * Expects the list sorted by extension. Entries with a null, empty or "null" extension are
     * skipped entirely, so a list made up only of those returns 0. Each run of equal extensions
     * makes one node, and each entry adds a formatted-date child under it.
     */
    private int addExtensionDateCriteria(ArrayList plstDateChannel, DefaultMutableTreeNode ptnParent, int piNodeType, String psInfo, Connection con) {
        String lastExtension = null;
        String ext;
        DateExtensionCriteria criteria;
        DefaultMutableTreeNode extNode = null;
        int nodeCnt = 0;

        // Loop through our sorted list, formatting the
        // date to a nice printable dateFormat
        for (int k = 0; k < plstDateChannel.size(); k++) {
            criteria = (DateExtensionCriteria) plstDateChannel.get(k);

            ext = criteria.getExtension();
            if (ext == null || ext.length() <= 0 || ext.equals("null")) //$NON-NLS-1$
            {
                continue;
            } else {
                // Only adjacent entries are compared. If the input is unsorted, the same extension
                // can appear as several sibling nodes.
                if (lastExtension == null || !ext.equals(lastExtension)) {
                    // Add the extension Node
                    extNode = new DefaultMutableTreeNode(new TalnetixTreeObject(ext, 12, piNodeType, psInfo));
                    ptnParent.add(extNode);
                    lastExtension = ext;

                    // Bump the number of nodes so we know some were inserted.
                    nodeCnt++;
                }

                extNode.add(new DefaultMutableTreeNode(new TalnetixTreeObject(getFormattedDate(criteria.getDate()), 11, piNodeType, psInfo)));
            }
        }

        return nodeCnt;
    }

    /**
     * The four root folders are expanded one level right away. CD and USB drive entries, local
     * folders and network shares appear without a first expand, but their contents still load on
     * demand.
     */
    private void addLocalResources(DefaultMutableTreeNode node, boolean datesFirst) {
        // First we add the CD Root Resource Item
        DefaultMutableTreeNode cdDrives = new DefaultMutableTreeNode(new TalnetixTreeObject(Messages.getString("PlaybackTreeDateModel.CD_Drives_9"), 2, 100));  //$NON-NLS-1$
        node.add(cdDrives);
        // Default the already loaded included in this call so we don't have to manually load the CD Folders tree data
        rebuildNode(cdDrives, datesFirst);

        // Second the USB Filesystem root shares
        DefaultMutableTreeNode usbDrives = new DefaultMutableTreeNode(new TalnetixTreeObject(Messages.getString("PlaybackTreeDateModel.USB_Drives_11"), 2, 101));  //$NON-NLS-1$

        node.add(usbDrives);
        // Default the already loaded included in this call so we don't have to manually load the USB Folders tree data
        rebuildNode(usbDrives, datesFirst);

        // Third the Local Filesystem root shares
        DefaultMutableTreeNode localFolders = new DefaultMutableTreeNode(new TalnetixTreeObject(Messages.getString("PlaybackTreeDateModel.Local_Folders_10"), 2, 102));  //$NON-NLS-1$

        node.add(localFolders);
        // Default the already loaded included in this call so we don't have to manually load the Local Folders tree data
        rebuildNode(localFolders, datesFirst);

        // Fourth the Network Filesystem root shares processing
        DefaultMutableTreeNode networkShares = new DefaultMutableTreeNode(new TalnetixTreeObject("Network Shares", 2, 103));  //$NON-NLS-1$
        node.add(networkShares);
        // Default the already loaded included in this call so we don't have to manually load the Network Shares tree data
        rebuildNode(networkShares, datesFirst);
    }

    /**
     * Replaces the local media database with the CD's archDB. The old media database is closed and
     * deleted before anything else, so a later failure leaves no media database behind. Returns
     * true after a copy or after a rebuild, and false when the CD has no archDB or the rebuild
     * throws.
     */
    private boolean loadCD(String cdPath) {
        // Close off the Media Database
        DBManager.closeDB(DBConstants.getDB_MEDIA());

        // Now delete that database from local storage
        FileMgr.deleteFile(DBConstants.getDB_MEDIA());

        String dbFileName = cdPath + File.separator + "archDB"; //$NON-NLS-1$

        if (FileMgr.fileExists(dbFileName) == false) {
            return false;
        }

        // Copy the database to local storage
        try {
            // A failed copy is not treated as fatal. The media database is rebuilt from the CD
            // contents instead, and true is still returned if the rebuild succeeds.
            FileMgr.copyBinaryFile(dbFileName, DBConstants.getDB_MEDIA());
        } catch (IOException e) {
            // Copy failed, rebuild the media database from the CD contents
            try {
                DBRebuilder rebuilder = new DBRebuilder(DBManager.getMediaDB());
                // Set the Rebuild Path
                rebuilder.setRebuildPath(cdPath);
                rebuilder.rebuild();
            } catch (Exception e1) {
                // We will print out the trace
                e1.printStackTrace();
                return false;
            }
        }

        return true;
    }
}
