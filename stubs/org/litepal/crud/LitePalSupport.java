/*
 * Stand-in for LitePal's org.litepal.crud.LitePalSupport (base class of the persisted models),
 * written for this project: save/delete one object through the small SQLite ORM in ModelStore.
 * Only the members the app calls: save(), delete(), getBaseObjId().
 */
package org.litepal.crud;

public class LitePalSupport {

    /** Row id; 0 while the object has not been saved. */
    private long baseObjId;

    /** Inserts the object on its first save (assigning its id), updates its row afterwards. */
    public boolean save() {
        long id = ModelStore.save(this);
        if (id <= 0) {
            return false;
        }
        baseObjId = id;
        return true;
    }

    /** Deletes the object's row; the object counts as unsaved afterwards. Returns rows deleted. */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int count = ModelStore.delete(getClass(), "id = ?", String.valueOf(baseObjId));
        baseObjId = 0;
        return count;
    }

    protected long getBaseObjId() {
        return baseObjId;
    }

    void setBaseObjId(long id) {
        baseObjId = id;
    }
}
