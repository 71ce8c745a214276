/*
 * Reads the free block count and block size of a StatFs through its long-valued accessors.
 */
package app.storage.files

import android.annotation.TargetApi
import android.os.Build
import android.os.StatFs

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal object StatFsUtils {

    fun getAvailableBlocks(statFs: StatFs): Long = statFs.availableBlocksLong

    fun getBlockSize(statFs: StatFs): Long = statFs.blockSizeLong
}
