/*
 * Holds one customer's account usage and limit figures; isAccountIssues flags the account when
 * videoUploadFrequency reaches 120.
 */
package dhq.common.data;

public class AcctBalance {
   public long CustomerID;
   public String UsedCameraLicenses;
   public String MaximumCameraLicenses;
   public double CashBalance;
   public long UsedMaxDownloadBytes;
   public long MaxDownloadBytes;
   public long UsedSpace;
   public long MaxSpace;
   public int Frequency;
   public int FrequencyII;
   public String ExpirationDate;
   public int videoUploadFrequency;
   public int Retention;
   public String Resolution;
   public String userTypeWithTrial="1";

   /**
    * The bound is inclusive, so 119 gives false and 120 gives true.
    */
   public boolean isAccountIssues()
   {
	   if(videoUploadFrequency >= 120)
		   return true;
	   else
		   return false;
   }
}
