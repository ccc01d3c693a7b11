/*
 * Child row entity for the same list as Level0Item, with item type 1 and the same id, title and
 * Class fields stored unchanged.
 */
package com.alvenor.sofa.adapter.entry;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 二级菜单列表项实体类
 */

public class Level1Item implements MultiItemEntity{
    public int id;
    public String title;
    public Class toClass;

    public Level1Item(int id, String title, Class toClass) {
        this.title = title;
        this.id = id;
        this.toClass = toClass;
    }

    public int getItemType() {
        return 1;
    }
}
