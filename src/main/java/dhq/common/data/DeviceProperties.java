/*
 * A mutable description of one camera device: name and path, stream settings, FTP upload details,
 * live URLs, social counters and status text. Every field is public, and only some have a getter
 * and setter pair. Both ways reach the same field, because the accessors just read or write it
 * with no checks.
 */
package dhq.common.data;

public class DeviceProperties {
	/**
	 * Most string fields start as empty strings, but the live URL fields start as null, so the two
	 * groups need different emptiness tests.
	 */
	public String deviceName = "";
	public String devicePath = "";
	public String ipAddress = "";
	public String resolution = "";
	public String frameRate = "";
	public String retention = "";
	public String lastUploadTimeString = "";

	public String ftpAddresString = "";
	/**
	 * The port is held as a string, not a number, and is empty by default.
	 */
	public String ftpPort = "";
	public String ftpModel = "";
	public String ftpUser = "";
	public String ftpPassWordString = "";
    public long uploadedSize = 0;
	
	public String description="";
    public int likes=0;
    public int views=0;
    
    public boolean enableComments=false;
    /**
     * Stays 0 until a caller assigns a refresh time.
     */
    public long refreshTime=0;
    
    /**
     * Four numbered live URLs plus an outer one; all start as null, meaning none is set.
     */
    public String liveurl1=null;
    public String liveurl2=null;
    public String liveurl3=null;
    public String liveurl4=null;
    public String liveurlOuter=null;
    public String liveMACAdress=null;
	/**
	 * Fields such as description, likes, views, uploadedSize, camStatus and the support flags have
	 * no accessors and are only read and written directly.
	 */
	public String getLiveurlOuter() {
		return liveurlOuter;
	}
	public void setLiveurlOuter(String liveurlOuter) {
		this.liveurlOuter = liveurlOuter;
	}
	public String getLiveMACAdress() {
		return liveMACAdress;
	}
	public void setLiveMACAdress(String liveMACAdress) {
		this.liveMACAdress = liveMACAdress;
	}
    public String getLiveurl1() {
		return liveurl1;
	}
	public void setLiveurl1(String liveurl1) {
		this.liveurl1 = liveurl1;
	}
	public String getLiveurl2() {
		return liveurl2;
	}
	public void setLiveurl2(String liveurl2) {
		this.liveurl2 = liveurl2;
	}
	public String getLiveurl3() {
		return liveurl3;
	}
	public void setLiveurl3(String liveurl3) {
		this.liveurl3 = liveurl3;
	}
	public String getLiveurl4() {
		return liveurl4;
	}
	public void setLiveurl4(String liveurl4) {
		this.liveurl4 = liveurl4;
	}
	/**
	 * The status code is kept as a string, "0" by default, with a short and a full description
	 * stored beside it.
	 */
	public String camStatus="0";
	/**
	 * Capability flags, both false until they are set.
	 */
	public boolean supportWebRTC=false;
	public boolean supportHistoryLive=false;
	public String shortStatusDes="";
	public String statusDes="";
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getDevicePath() {
		return devicePath;
	}
	public void setDevicePath(String devicePath) {
		this.devicePath = devicePath;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	public String getFrameRate() {
		return frameRate;
	}
	public void setFrameRate(String frameRate) {
		this.frameRate = frameRate;
	}
	public String getRetention() {
		return retention;
	}
	public void setRetention(String retention) {
		this.retention = retention;
	}
	public String getLastUploadTimeString() {
		return lastUploadTimeString;
	}
	public void setLastUploadTimeString(String lastUploadTimeString) {
		this.lastUploadTimeString = lastUploadTimeString;
	}
	public String getFtpAddresString() {
		return ftpAddresString;
	}
	public void setFtpAddresString(String ftpAddresString) {
		this.ftpAddresString = ftpAddresString;
	}
	public String getFtpPort() {
		return ftpPort;
	}
	public void setFtpPort(String ftpPort) {
		this.ftpPort = ftpPort;
	}
	public String getFtpModel() {
		return ftpModel;
	}
	public void setFtpModel(String ftpModel) {
		this.ftpModel = ftpModel;
	}
	public String getFtpUser() {
		return ftpUser;
	}
	public void setFtpUser(String ftpUser) {
		this.ftpUser = ftpUser;
	}
	public String getFtpPassWordString() {
		return ftpPassWordString;
	}
	public void setFtpPassWordString(String ftpPassWordString) {
		this.ftpPassWordString = ftpPassWordString;
	}
	
}
