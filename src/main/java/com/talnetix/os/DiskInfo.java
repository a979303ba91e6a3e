/*
 * Holds a description of one disk: its id, a numeric type code, SCSI id, udev value and flags for
 * health and RAID membership, all set in the constructor and read back through getters.
 */
package com.talnetix.os;

public class DiskInfo extends ProcessObject{
  private String diskId;
  private int diskType;
  private String scsiId;
  private String udev;
  private boolean healthy;
  private boolean inRaid;

  /**
   * Codes meant for diskType; the constructor does not check its argument against them, so any
   * other int is stored and returned by getDiskType unchanged.
   */
  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_SATA = 1;
  public static final int TYPE_USB = 2;


  public DiskInfo(String diskId,int diskType,String scsiId, String udev ,boolean healthy,boolean inRaid){
    this.diskId = diskId;
    this.diskType=diskType;
    this.scsiId = scsiId;
    this.udev = udev;
    this.healthy = healthy;
    this.inRaid = inRaid;
  }

  public String getDiskId(){
    return this.diskId;
  }
  public int getDiskType(){  return this.diskType;}

  public String getScsiId(){ return this.scsiId; }

  public String getUdev(){ return this.udev; }

  public boolean isHealthy(){ return this.healthy;}

  public boolean isInRaid(){return this.inRaid;}
}
