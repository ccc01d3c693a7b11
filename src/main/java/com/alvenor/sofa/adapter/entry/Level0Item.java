/*
 * Level-0 row entity for an expandable multi-type list: it holds Level1Item children via
 * AbstractExpandableItem, reports item type 0 and level 0, and keeps an id, title and Class value
 * as given.
 */
package com.alvenor.sofa.adapter.entry;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 一级菜单列表项实体类
 */
public class Level0Item extends AbstractExpandableItem<Level1Item> implements MultiItemEntity {
    public int id;
    public String title;
    public Class toClass;

    public Level0Item(int id, String title, Class toClass) {
        this.title = title;
        this.id = id;
        this.toClass = toClass;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
