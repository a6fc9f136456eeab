/*
 * Measures, once and in MB, the total and free space of the system root, the app's external files
 * folder and its internal files folder. The measurement happens with StatFs in the constructor of
 * a lazily created singleton. The values never refresh: later getter calls return that first
 * snapshot. A failure partway is logged, and the fields not yet filled stay 0.
 */
package com.tencent.qqlive.mediaplayer.f;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储工具类
 * 
 * 
 */
public class DiskStorage {
    private static DiskStorage instance = null;
	private String rootPath = Environment.getRootDirectory().getAbsolutePath();
	private String dataDirPath;
    private String externalDirPath;
    private long rootTotalMb   = 0;
    private long rootAvailMb   = 0;
    private long externalTotalMb   = 0;
    private long externalAvailMb = 0;
    private long dataTotalMb   = 0;
    private long dataAvailMb   = 0;
    
    private StatFs statFs;
    /**
     * Only the first caller's Context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static DiskStorage getInstance(Context context){
        if(instance == null) {
            synchronized(DiskStorage.class) {
                if(instance == null) {
                    instance = new DiskStorage(context);
                }
            }
        }
        return instance;
    }
    
    @SuppressWarnings("deprecation")
    private DiskStorage(Context context) {
        dataDirPath = context.getFilesDir().getAbsolutePath();
        // This line sits outside the try, so an exception from building the external path leaves
        // the constructor instead of being logged.
        externalDirPath = StoragePaths.getExternalFilesDir(context).getAbsolutePath(); // <external storage>/Android/data/<package>/files
        
        try {
            // API 18 added the long-returning StatFs getters; the else branch uses the older int
            // getters for earlier releases.
            if(Build.VERSION.SDK_INT >= 18){
                statFs = new StatFs(rootPath);
                long block_size = statFs.getBlockSizeLong();
                long block_count = statFs.getBlockCountLong();
                // Example: block size 4096 times 2,000,000 blocks is 8,192,000,000 bytes; dividing
                // by 1,048,576 gives 7812, with the fraction dropped.
                rootTotalMb = ((block_size * block_count)/(1024*1024)); // mega-bytes
                long block_available = statFs.getAvailableBlocksLong();
                rootAvailMb = block_size * block_available/(1024*1024);
                
                // The three measurements run in order, root then external then data. If StatFs
                // throws for the external path, root is filled while external and data stay 0.
                statFs = new StatFs(externalDirPath);
                block_size = statFs.getBlockSizeLong();
                block_count = statFs.getBlockCountLong();
                externalTotalMb = ((block_size * block_count)/(1024*1024)); // mega-bytes
                block_available = statFs.getAvailableBlocksLong();
                externalAvailMb = block_size * block_available/(1024*1024);
                
                statFs = new StatFs(dataDirPath);
                block_size = statFs.getBlockSizeLong();
                block_count = statFs.getBlockCountLong();
                dataTotalMb = ((block_size * block_count)/(1024*1024)); // mega-bytes
                block_available = statFs.getAvailableBlocksLong();
                dataAvailMb = block_size * block_available/(1024*1024);
                
            } else {
	            statFs = new StatFs(rootPath);
	            // The int results are stored in long variables, so the block product is computed
	            // in long and does not overflow int.
	            long block_size = statFs.getBlockSize();
	            long block_count = statFs.getBlockCount();
	            rootTotalMb = ((block_size * block_count)/(1024*1024)); // mega-bytes
	            long block_available = statFs.getAvailableBlocks();
	            rootAvailMb = block_size * block_available/(1024*1024);
	            
                statFs = new StatFs(externalDirPath);
                block_size = statFs.getBlockSize();
                block_count = statFs.getBlockCount();
                externalTotalMb = ((block_size * block_count)/(1024*1024)); // mega-bytes
                block_available = statFs.getAvailableBlocks();
                externalAvailMb = block_size * block_available/(1024*1024);
	            
                statFs = new StatFs(dataDirPath);
                block_size = statFs.getBlockSize();
                block_count = statFs.getBlockCount();
                dataTotalMb = ((block_size * block_count)/(1024*1024)); // mega-bytes
                block_available = statFs.getAvailableBlocks();
                dataAvailMb = block_size * block_available/(1024*1024);
            }

        } catch(Throwable e) {
        	// Catches Throwable, so errors as well as exceptions are logged here and the instance
        	// is still created.
        	Logger.log("DiskStorage.java", 0, 20, "DiskStorage", "DiskStorage()," + e.toString());
        }
    }
    
    public long getRootTotalMb() {return rootTotalMb;}
    public long getRootAvailMb() {return rootAvailMb;}
    public long getExternalTotalMb() {return externalTotalMb;}
    public long getExternalAvailMb() {return externalAvailMb;}
    public long getDataTotalMb() {return dataTotalMb;}
    public long getDataAvailMb() {return dataAvailMb;}
}
