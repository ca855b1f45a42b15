/*
 * Clonable ArchiveItem whose clone builds a new instance and copies attributes one by one through
 * getter and setter pairs.
 */
package TelveTra;

public class SettingsCopy extends ArchiveItem {
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Attributes not copied below keep the new instance's defaults. The extra data goes
        // through CryptoUtil.copy instead of being set directly.
        SettingsCopy ret = new SettingsCopy();
        ret.setName(getName());
        ret.setSize(getSize());
        ret.setCompressedSize(getCompressedSize());
        ret.setCrc(getCrc());
        ret.setTime(getTime());
        ret.setMethod(getMethod());
        ret.setComment(getComment());
        ret.setOffset(getOffset());
        ret.setExtra(CryptoUtil.copy(getExtra()));
        ret.setFlags(getFlags());
        ret.setVersion(getVersion());
        ret.setVersionNeeded(getVersionNeeded());
        ret.setInternalAttributes(getInternalAttributes());
        ret.setExternalAttributes(getExternalAttributes());
        ret.setPlatform(getPlatform());
        ret.setDiskNumber(getDiskNumber());
        ret.setEncryptionMethod(getEncryptionMethod());
        return ret;
    }
}
