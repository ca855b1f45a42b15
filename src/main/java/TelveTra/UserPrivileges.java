/*
 * Holds per-name privilege entries for an account, starting with an entry named admin. grant and
 * applyFlags find an entry by name, create a PrivilegeRecord for the account owner on first use,
 * and set permissions to YES. Nothing here sets a permission back or removes an entry, so grants
 * only accumulate. hasPrivilege reads them back, and copy rebuilds the list from each entry's
 * clone.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class UserPrivileges extends AccountBase
{
    public final String name;
    private final List<PrivilegeEntry> entries;
    private final UserName adminEntry;
    private DatabaseType dbType;
    
    public UserPrivileges(final String s, final String s2, final String s3) {
        super(s, s2, s3);
        this.dbType = DatabaseType.MySQL;
        this.name = s;
        this.adminEntry = new UserName("admin");
        this.entries = new ArrayList<PrivilegeEntry>();
        this.entries.add(this.adminEntry);
    }
    
    /**
     * Linear search in insertion order; the first entry whose name compares equal wins, and null
     * is returned when none does.
     */
    private PrivilegeEntry findEntry(final String entryName) {
        PrivilegeEntry privilegeEntry = null;
        for (int i = 0; i < this.entries.size(); ++i) {
            final PrivilegeEntry candidate = this.entries.get(i);
            if (StringUtils2.isEqual(candidate.getName(), entryName)) {
                privilegeEntry = candidate;
                break;
            }
        }
        return privilegeEntry;
    }
    
    public DatabaseType getDbType() {
        return this.dbType;
    }
    
    public void setDbType(final DatabaseType dbType) {
        this.dbType = dbType;
    }
    
    // Each bit of the flags grants a group of privileges.
    @Override
    public void applyFlags(final String s, final int n) throws Exception {
        PrivilegeEntry entry;
        // The entry is created and added even if n sets no known bit.
        if (null == (entry = this.findEntry(s))) {
            entry = new PrivilegeRecord(this.getOwner(), s);
            this.entries.add(entry);
        }
        // Bits map to groups: 0x01 insert, 0x02 update, 0x04 delete, 0x08 select and execute, 0x10
        // show databases and views, 0x20 create and create user, 0x40 drop, 0x80 grant. For n =
        // 0x29 the entry gets create, create user, select, execute and insert; bits above 0x80 are
        // ignored.
        if ((0x20 & n) > 0) {
            entry.setPermission(Privilege.Create_priv, Permission.YES);
            entry.setPermission(Privilege.Create_user_priv, Permission.YES);
        }
        if ((0x40 & n) > 0) {
            entry.setPermission(Privilege.Drop_priv, Permission.YES);
        }
        if ((0x80 & n) > 0) {
            entry.setPermission(Privilege.Grant_priv, Permission.YES);
        }
        if ((0x1 & n) > 0) {
            entry.setPermission(Privilege.Insert_priv, Permission.YES);
        }
        if ((0x2 & n) > 0) {
            entry.setPermission(Privilege.Update_priv, Permission.YES);
        }
        if ((0x4 & n) > 0) {
            entry.setPermission(Privilege.Delete_priv, Permission.YES);
        }
        if ((0x8 & n) > 0) {
            entry.setPermission(Privilege.Select_priv, Permission.YES);
            entry.setPermission(Privilege.Execute_priv, Permission.YES);
        }
        if ((0x10 & n) > 0) {
            entry.setPermission(Privilege.Show_db_priv, Permission.YES);
            entry.setPermission(Privilege.Show_view_priv, Permission.YES);
        }
    }
    
    @Override
    public void grant(final String s, final Privilege privilege) throws Exception {
        PrivilegeEntry entry;
        if (null == (entry = this.findEntry(s))) {
            entry = new PrivilegeRecord(this.getOwner(), s);
            this.entries.add(entry);
        }
        entry.setPermission(privilege, Permission.YES);
    }
    
    @Override
    public boolean hasPrivilege(final String s, final Privilege privilege) throws Exception {
        final PrivilegeEntry entry;
        // An unknown name returns false without creating an entry.
        if (null == (entry = this.findEntry(s))) {
            return false;
        }
        // All_priv set to YES grants every privilege, whatever the specific flag.
        if (Permission.YES == entry.getPermission(Privilege.All_priv)) {
            return true;
        }
        return entry.getPermission(privilege) == Permission.YES;
    }
    
    @Override
    public String[] getEntryNames() {
        // Names come out in list order, so admin is first for a fresh instance.
        final ArrayList<String> list = new ArrayList<String>();
        final Iterator<PrivilegeEntry> iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next().getName());
        }
        return list.toArray(new String[0]);
    }
    
    /**
     * The new instance's own "admin" entry from the constructor is dropped before the clones
     * are appended, so the copy lists each entry once.
     */
    public UserPrivileges copy() {
        // dbType is not carried over, so the copy has the constructor's default.
        final UserPrivileges userPrivileges = new UserPrivileges(this.name, this.getUser(), this.getPassword());
        userPrivileges.entries.clear();
        final Iterator<PrivilegeEntry> iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            userPrivileges.entries.add((PrivilegeEntry)iterator.next().clone());
        }
        return userPrivileges;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
}
