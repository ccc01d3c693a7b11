/*
 * Maps a Sofa's reported state to an Android mipmap resource id so the sofa can be drawn in one of
 * many prepared images. Each public method reads the same getters, getType, getChildCount and
 * getElectric_count, and the state-aware ones also read isLock1/isLock2 and
 * getStatusCode1/getStatusCode2. They all walk one fixed decision tree: type 2 and type 4 are
 * tested first and win over child count, then a switch on child count, then electric count 1 to 3,
 * then, where taken, the position argument. The getResId family checks the lock and status flags
 * first and, if any is set, hands the same arguments to a private error-image variant. The Reverse
 * variants swap the images used for positions 0 and 1 in the two-child layout. In most methods a
 * combination that no branch covers leaves the result at 0, which is not a valid Android resource
 * id.
 */
package com.alvenor.sofa.ble;

import com.alvenor.sofa.R;

/**
 * 说明：获取沙发对应的图片资源id的工具类
 */
public class SofaResIdUtil {


    //-------------------------------- 独立手控器 --------------------------------
    /**
     * 说明：获取新的沙发资源id
     *
     * @param sofa
     * @return
     */
    public static int getNewSofaResId(Sofa sofa) {
        // Selection goes from most to least specific. Type 2 and type 4 each return their own trio
        // of images before child count is looked at, and only other types reach the child-count
        // switch. Within each group the electric count picks one of three images. A count of 0, 4
        // or anything else outside 1 to 3 leaves resId at 0.
        int count = sofa.getElectric_count();
        int resId = 0;

        // 床
        if (sofa.getType() == 2) {
            // For type 2 the child count is never read, so a type 2 sofa with child count 2 still
            // gets one of these three images; for example electric count 3 yields
            // bed_ic_shafaxinsan.
            if (count == 1) {
                resId = R.mipmap.bed_ic_shafaxinyi;
            } else if (count == 2) {
                resId = R.mipmap.bed_ic_shafaxiner;
            } else if (count == 3) {
                resId = R.mipmap.bed_ic_shafaxinsan;
            }
            // Returning here keeps the type 2 result from being overwritten by the child-count
            // switch below, which would otherwise pick an ic_ image for the same electric count.
            return resId;
        }

        // 小4皮
        if (sofa.getType() == 4) {
            // Type 4 gets its own bt_sela_four_red_ trio, chosen the same way by electric count,
            // and also returns before the switch so child count cannot override it; electric count
            // 2 gives bt_sela_four_red_2.
            if (count == 1) {
                resId = R.mipmap.bt_sela_four_red_1;
            } else if (count == 2) {
                resId = R.mipmap.bt_sela_four_red_2;
            } else if (count == 3) {
                resId = R.mipmap.bt_sela_four_red_3;
            }
            return resId;
        }

        // Only child counts 1 and 2 have cases and there is no default, so for a type other than 2
        // or 4 any other child count, including 0 and 4, returns 0.
        switch (sofa.getChildCount()) {
            case 1:
                if (count == 1) {
                    resId = R.mipmap.ic_shafaxinyi;
                } else if (count == 2) {
                    resId = R.mipmap.ic_shafaxiner;
                } else if (count == 3) {
                    resId = R.mipmap.ic_shafaxinsan;
                }
                break;

            // Child count 2 uses the ic_shsh prefix in place of ic_sh. For example child count 2
            // with electric count 2 gives ic_shshafaxiner, while child count 1 with the same count
            // gives ic_shafaxiner.
            case 2:
                if (count == 1) {
                    resId = R.mipmap.ic_shshafaxinyi;
                } else if (count == 2) {
                    resId = R.mipmap.ic_shshafaxiner;
                } else if (count == 3) {
                    resId = R.mipmap.ic_shshafaxinsan;
                }
                break;
        }
        // resId is still 0 here when the child count or the electric count matched no branch
        // above.
        return resId;
    }
    /**
     * 说明：获取新的正常沙发布局id，未选择/选择
     *
     * @param sofa
     * @param position
     * @return
     */
    public static int getResId( Sofa sofa,  int position) {
        // The lock and fault gate runs before any image lookup because the error images replace
        // the normal ones. Child counts 1 and 4 are checked on side 1 only, through isLock1 and
        // getStatusCode1. For example child count 1, isLock1 false and getStatusCode1 7 sends the
        // call to getErrResId, and the normal lookup below is skipped.
        if (sofa.getChildCount() == 1 || sofa.getChildCount() == 4) {
            // 如果锁或故障码不为0,就显示被锁图片
            if (sofa.isLock1() || sofa.getStatusCode1() != 0) {
                return getErrResId(sofa, position);
            }
        }
        else if (sofa.getChildCount() == 2) {
            // 如果任一锁或故障码不为0,就显示被锁图片
            if (sofa.isLock1() || sofa.isLock2() || sofa.getStatusCode1() != 0 || sofa.getStatusCode2() != 0) {
                // With two children any one of the four flags is enough to leave; getErrResId then
                // works out which side is locked or faulted and picks the matching combined image.
                // Child counts other than 1, 2 and 4 skip the gate and take the normal lookup
                // below whatever their flags say.
                return getErrResId(sofa, position);
            }
        }

        // Reaching this point means the gate found nothing to show as locked or faulted for the
        // sofa's child count, so the rest of the method chooses one of the normal images.
        int count = sofa.getElectric_count();
        int resId = 0;

        // 床
        if (sofa.getType() == 2) {
            if (count == 1) {
                // Positions 0 and 4 share one image and every other position value, including 1,
                // 2, 3 or anything out of range, takes the else image. With electric count 2 and
                // position 4 the result is bed_ic_shuangdianji_a; with position 1 it is
                // bed_bt_shuangdianjisel_n.
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bed_ic_dandianji_a;
                } else {
                    resId = R.mipmap.bed_bt_dandianjisel_n;
                }
            } else if (count == 2) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bed_ic_shuangdianji_a;
                } else {
                    resId = R.mipmap.bed_bt_shuangdianjisel_n;
                }
            } else if (count == 3) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bed_ic_sandianji_a;
                } else {
                    resId = R.mipmap.bed_bt_sandianjisel_n;
                }
            }
            // Type 2 returns here whatever its child count; an electric count outside 1 to 3
            // returns 0.
            return resId;
        }

        // 小4皮
        if (sofa.getType() == 4) {
            if (count == 1) {
                // Same two-way split by position as the type 2 branch, with _t images for
                // positions 0 and 4 and _f images for the rest. For example electric count 1 at
                // position 2 gives bt_sela_four_1_f.
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bt_sela_four_1_t;
                } else {
                    resId = R.mipmap.bt_sela_four_1_f;
                }
            } else if (count == 2) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bt_sela_four_2_t;
                } else {
                    resId = R.mipmap.bt_sela_four_2_f;
                }
            } else if (count == 3) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bt_sela_four_3_t;
                } else {
                    resId = R.mipmap.bt_sela_four_3_f;
                }
            }
            return resId;
        }

        // Only types other than 2 and 4 arrive here. Child count 4 passed the gate above but has
        // no case in this switch, so it returns 0.
        switch (sofa.getChildCount()) {
            case 1:
                // Child count 1 follows the same 0-or-4 versus other split as the type branches,
                // using the ic_ images for positions 0 and 4 and the bt_ images otherwise;
                // electric count 3 at position 0 gives ic_sandianji_a.
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.ic_dandianji_a;
                    } else {
                        resId = R.mipmap.bt_dandianjisel_n;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.ic_shuangdianji_a;
                    } else {
                        resId = R.mipmap.bt_shuangdianjisel_n;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.ic_sandianji_a;
                    } else {
                        resId = R.mipmap.bt_sandianjisel_n;
                    }
                }
                break;

            case 2:
                // Child count 2 distinguishes four positions instead of two: 0 and 1 get the
                // you/zuo pair, 3 and 4 get their own images, and position 2 or any other value
                // leaves resId at 0. Example: electric count 3 at position 0 gives bt_sanselyou_n
                // here, while the Reverse methods return bt_sanselzuo_n for the same input.
                if (count == 1) {
                    if (position == 0) {
                        resId = R.mipmap.bt_danselyou;
                    } else if (position == 1) {
                        resId = R.mipmap.bt_danselzuo;
                    } else if (position == 3) {
                        resId = R.mipmap.bt_dandianjisela;
                    } else if (position == 4) {
                        resId = R.mipmap.ic_shuanger;
                    }
                } else if (count == 2) {
                    if (position == 0) {
                        resId = R.mipmap.bt_shuangselyou_n;
                    } else if (position == 1) {
                        resId = R.mipmap.bt_shuangselzuo_n;
                    } else if (position == 3) {
                        resId = R.mipmap.bt_shuangdianjisela;
                    } else if (position == 4) {
                        resId = R.mipmap.ic_shuangsi;
                    }
                } else if (count == 3) {
                    if (position == 0) {
                        resId = R.mipmap.bt_sanselyou_n;
                    } else if (position == 1) {
                        resId = R.mipmap.bt_sanselzuo_n;
                    } else if (position == 3) {
                        resId = R.mipmap.bt_sandianjisela;
                    } else if (position == 4) {
                        resId = R.mipmap.ic_shuangliu;
                    }
                }
                break;
        }
        // A 0 here means an electric count outside 1 to 3, an unhandled child count, or, in the
        // two-child layout, a position other than 0, 1, 3 or 4.
        return resId;
    }
    /**
     * 说明：获取新的被锁沙发布局Id
     *
     * @param sofa     沙发对象
     * @param position 控制器对应的按钮序号
     * @return
     */
    private static int getErrResId(Sofa sofa,  int position) {
        // Called only from getResId, after its gate found a lock or a fault. For type 2, type 4
        // and child count 1 only side 1 is examined, and a nonzero getStatusCode1 takes priority
        // over isLock1. For child count 2 an ordered else-if chain picks one image set per
        // combination of flags. When no branch matches, the method returns 0.
        int count = sofa.getElectric_count();
        int resId = 0;

        // 床
        if (sofa.getType() == 2) {
            // Status code is tested before the lock, so a side that is both locked and faulted
            // shows the fault image: isLock1 true with getStatusCode1 3, electric count 1 and
            // position 0 yields bed_bt_dandianjiunsel_e.
            if (sofa.getStatusCode1() != 0) {
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_dandianjiunsel_e;
                    } else {
                        resId = R.mipmap.bed_bt_dandianjisel_e;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_shuangdianjiunsel_e;
                    } else {
                        resId = R.mipmap.bed_bt_shuangdianjisel_e;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_sandianjiunsel_e;
                    } else {
                        resId = R.mipmap.bed_bt_sandianjisel_e;
                    }
                }
            } else if (sofa.isLock1()) {
                // Reached only when getStatusCode1 is 0. Positions 0 and 4 get the unselsuo image
                // and all other positions the suo_n image; electric count 2 at position 3 gives
                // bed_bt_shuangdianjisuo_n.
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_dandianjiunselsuo;
                    } else {
                        resId = R.mipmap.bed_bt_dandianjisuo_n;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_shuangdianjiunselsuo;
                    } else {
                        resId = R.mipmap.bed_bt_shuangdianjisuo_n;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_sandianjiunselsuo;
                    } else {
                        resId = R.mipmap.bed_bt_sandianjisuo_n;
                    }
                }
            }
            // Neither branch above reads side 2, so a type 2 sofa whose only set flag is isLock2
            // or getStatusCode2 gets 0 here.
            return resId;
        }


        // 小4皮
        if (sofa.getType() == 4) {
            // Type 4 follows the type 2 rule: fault before lock, side 1 only, _t images for
            // positions 0 and 4 and _f images for the rest, with the electric count choosing the
            // numeric suffix. For example getStatusCode1 2, electric count 3, position 1 gives
            // bt_sela_four_f_sel_3.
            if (sofa.getStatusCode1() != 0) {
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_t_sel_1;
                    } else {
                        resId = R.mipmap.bt_sela_four_f_sel_1;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_t_sel_2;
                    } else {
                        resId = R.mipmap.bt_sela_four_f_sel_2;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_t_sel_3;
                    } else {
                        resId = R.mipmap.bt_sela_four_f_sel_3;
                    }
                }
            } else if (sofa.isLock1()) {
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_clock_t_1;
                    } else {
                        resId = R.mipmap.bt_sela_four_clock_f_1;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_clock_t_2;
                    } else {
                        resId = R.mipmap.bt_sela_four_clock_f_2;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_clock_t_3;
                    } else {
                        resId = R.mipmap.bt_sela_four_clock_f_3;
                    }
                }
            }
            return resId;
        }


        // Child count 4 has no case here, so a child count 4 sofa of another type that came in
        // through getResId's side-1 gate returns 0.
        switch (sofa.getChildCount()) {
            case 1:
                // Child count 1 uses the same fault-then-lock priority and the same 0-or-4
                // position split as the type branches above; isLock1 alone with electric count 1
                // at position 4 gives bt_dandianjiunselsuo.
                if (sofa.getStatusCode1() != 0) {
                    if (count == 1) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_e;
                        } else {
                            resId = R.mipmap.bt_dandianjisel_e;
                        }
                    } else if (count == 2) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_shuangdianjiunsel_e;
                        } else {
                            resId = R.mipmap.bt_shuangdianjisel_e;
                        }
                    } else if (count == 3) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_e;
                        } else {
                            resId = R.mipmap.bt_sandianjisel_e;
                        }
                    }
                } else if (sofa.isLock1()) {
                    if (count == 1) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_dandianjiunselsuo;
                        } else {
                            resId = R.mipmap.bt_dandianjisuo_n;
                        }
                    } else if (count == 2) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_shuangdianjiunselsuo;
                        } else {
                            resId = R.mipmap.bt_shuangdianjisuo_n;
                        }
                    } else if (count == 3) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_sandianjiunselsuo;
                        } else {
                            resId = R.mipmap.bt_sandianjisuo_n;
                        }
                    }
                }
                break;
            case 2:
                // Two-sided layouts test eight flag combinations in a fixed order, from most to
                // least specific: both faults, lock 1 with fault 2, lock 2 with fault 1, both
                // locks, fault 1, fault 2, lock 1, lock 2. Each later test relies on the earlier
                // ones having failed, so moving a branch up or down changes which image a sofa
                // gets. Within a branch, positions 0, 1, 3 and 4 each have an image and position 2
                // leaves 0.
                if (sofa.getStatusCode1() != 0 && sofa.getStatusCode2() != 0) {  // 2边错误
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselyou_e;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselzuo_e;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_e_e;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dansidianjiunsel_e;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangsidianjiselyou_e;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangsidianjiselzuo_e;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_e_e;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_e;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sansidianjiselyou_e;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sansidianjiselzuo_e;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_e_e;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sansidianjiunsel_e;
                        }
                    }
                    // 左锁右错误
                } else if (sofa.isLock1() && sofa.getStatusCode2() != 0) {
                    // isLock1 with a nonzero getStatusCode2; getStatusCode1 must be 0 here, since
                    // both codes nonzero matched the first branch. Example: isLock1 true,
                    // getStatusCode2 5, electric count 2, position 1 gives
                    // bt_shuangdianjiselzuo_ll_er.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselyou_ll_er;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselzuo_ll_er;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_ll_er;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_ll_er;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselyou_ll_er;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_ll_er;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_ll_er;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_ll_er;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselyou_ll_er;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselzuo_ll_er;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_ll_er;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_ll_er;
                        }
                    }
                    // 左错误右锁
                } else if (sofa.isLock2() && sofa.getStatusCode1() != 0) {
                    // isLock2 with a nonzero getStatusCode1; getStatusCode2 must be 0 here for the
                    // same reason as the branch above. Example: electric count 3 at position 3
                    // gives bt_sandianjisela_el_lr.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselyou_el_lr;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselzuo_e_l;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_el_lr;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_el_lr;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselyou_el_lr;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_el_lr;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_el_lr;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_el_lr;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselyou_el_lr;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselzuo_el_lr;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_el_lr;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_el_lr;
                        }
                    }
                    // 两边都锁
                } else if (sofa.isLock1() && sofa.isLock2()) {
                    // Both locks, and because the branches above failed, both status codes are 0;
                    // for example electric count 1 at position 4 gives bt_dandianjiunsel_l_l.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselyou_l_l;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselzuo_l_l;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_l_l;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_l_l;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselyou_l_l;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_l_l;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_l_l;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_l_l;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselyou_l_l;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselzuo_l_l;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_l_l;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_l_l;
                        }
                    }
                    // 左边有错误
                } else if (sofa.getStatusCode1() != 0) {
                    // A side-1 fault with getStatusCode2 0 and isLock2 false. isLock1 may still be
                    // true, in which case the fault image wins over the lock. Example: isLock1
                    // true, getStatusCode1 4, electric count 2, position 0 gives
                    // bt_shuangdianjiselyou_el.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselyou_el;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselzuo_el;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_el;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_el;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselyou_el;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_el;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_el;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_el;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselyou_el;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselzuo_el;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_el;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_el;
                        }
                    }
                    // 右边有错误
                } else if (sofa.getStatusCode2() != 0) {
                    // A side-2 fault with getStatusCode1 0 and isLock1 false. isLock2 may still be
                    // true and is then shown as the fault only. Example: isLock2 true,
                    // getStatusCode2 2, electric count 3, position 1 gives bt_sandianjiselzuo_er.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselyou_er;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselzuo_er;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_er;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_er;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselyou_er;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_er;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_er;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_er;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselyou_er;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselzuo_er;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_er;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_er;
                        }
                    }
                    // 左锁右没锁
                } else if (sofa.isLock1() && sofa.getStatusCode2() == 0) {
                    // Only locks remain by this point and both status codes are 0; isLock1 lands
                    // here when isLock2 is false, because both locks matched earlier. Electric
                    // count 1 at position 1 gives bt_dandianjiselzuo_l.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselyou_ll;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselzuo_l;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_ll;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_ll;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselyou_ll;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_ll;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_ll;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_ll;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselyou_ll;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselzuo_ll;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_ll;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_ll;
                        }
                    }
                    // 最后左没锁右锁
                } else if (sofa.isLock2() && sofa.getStatusCode1() == 0) {
                    // Last case: isLock2 alone. A call with no flag set falls through every branch
                    // of the chain and keeps resId at 0.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselyou_lr;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselzuo_lr;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_lr;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_lr;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselyou_lr;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_lr;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_lr;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_lr;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselyou_lr;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselzuo_lr;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_lr;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_lr;
                        }
                    }
                }

                break;
        }
        return resId;
    }

    // ---------------------------  测试页面 -------------------------------------------------------------
    /**
     * 说明：测试页面：左右定义颠倒后的 获取新的被锁沙发布局Id
     *
     * @param sofa     沙发对象
     * @param position 控制器对应的按钮序号
     * @return
     */
    private static int getErrResIdReverseForTest(Sofa sofa,  int position) {
        // Test-page counterpart of getErrResId, called only from getResIdReverseForTest. The type
        // 2, type 4 and child count 1 branches return the same images as getErrResId. Only the
        // two-child case differs: it assigns images to positions 3 and 4 only, so positions 0, 1
        // and 2 return 0 there.
        int count = sofa.getElectric_count();
        int resId = 0;

        // 床
        if (sofa.getType() == 2) {
            // Same fault-before-lock rule on side 1 as getErrResId, with the same bed_bt_ images;
            // side 2 is not read for type 2.
            if (sofa.getStatusCode1() != 0) {
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_dandianjiunsel_e;
                    } else {
                        resId = R.mipmap.bed_bt_dandianjisel_e;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_shuangdianjiunsel_e;
                    } else {
                        resId = R.mipmap.bed_bt_shuangdianjisel_e;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_sandianjiunsel_e;
                    } else {
                        resId = R.mipmap.bed_bt_sandianjisel_e;
                    }
                }
            } else if (sofa.isLock1()) {
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_dandianjiunselsuo;
                    } else {
                        resId = R.mipmap.bed_bt_dandianjisuo_n;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_shuangdianjiunselsuo;
                    } else {
                        resId = R.mipmap.bed_bt_shuangdianjisuo_n;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_sandianjiunselsuo;
                    } else {
                        resId = R.mipmap.bed_bt_sandianjisuo_n;
                    }
                }
            }
            return resId;
        }


        // 小4皮
        if (sofa.getType() == 4) {
            // Type 4 likewise repeats getErrResId's images: the _sel_ images when getStatusCode1
            // is nonzero, otherwise the clock images when isLock1 is set.
            if (sofa.getStatusCode1() != 0) {
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_t_sel_1;
                    } else {
                        resId = R.mipmap.bt_sela_four_f_sel_1;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_t_sel_2;
                    } else {
                        resId = R.mipmap.bt_sela_four_f_sel_2;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_t_sel_3;
                    } else {
                        resId = R.mipmap.bt_sela_four_f_sel_3;
                    }
                }
            } else if (sofa.isLock1()) {
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_clock_t_1;
                    } else {
                        resId = R.mipmap.bt_sela_four_clock_f_1;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_clock_t_2;
                    } else {
                        resId = R.mipmap.bt_sela_four_clock_f_2;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_clock_t_3;
                    } else {
                        resId = R.mipmap.bt_sela_four_clock_f_3;
                    }
                }
            }
            return resId;
        }


        // As in getErrResId, no case covers child count 4, although getResIdReverseForTest sends
        // child count 4 sofas here when either side is flagged; such a sofa of a type other than 2
        // or 4 returns 0.
        switch (sofa.getChildCount()) {
            case 1:
                // Child count 1 gives the same fault or lock images as getErrResId for every
                // electric count and position.
                if (sofa.getStatusCode1() != 0) {
                    if (count == 1) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_e;
                        } else {
                            resId = R.mipmap.bt_dandianjisel_e;
                        }
                    } else if (count == 2) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_shuangdianjiunsel_e;
                        } else {
                            resId = R.mipmap.bt_shuangdianjisel_e;
                        }
                    } else if (count == 3) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_e;
                        } else {
                            resId = R.mipmap.bt_sandianjisel_e;
                        }
                    }
                } else if (sofa.isLock1()) {
                    if (count == 1) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_dandianjiunselsuo;
                        } else {
                            resId = R.mipmap.bt_dandianjisuo_n;
                        }
                    } else if (count == 2) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_shuangdianjiunselsuo;
                        } else {
                            resId = R.mipmap.bt_shuangdianjisuo_n;
                        }
                    } else if (count == 3) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_sandianjiunselsuo;
                        } else {
                            resId = R.mipmap.bt_sandianjisuo_n;
                        }
                    }
                }
                break;
            case 2:
                // 测试页面只区分音乐(3)和logo(4)按钮
                if (sofa.getStatusCode1() != 0 || sofa.getStatusCode2() != 0) {  // 任一边错误
                    if (count == 1) {
                        if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_e_e;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dansidianjiunsel_e;
                        }
                    } else if (count == 2) {
                        if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_e_e;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_e;
                        }
                    } else if (count == 3) {
                        if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_e_e;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sansidianjiunsel_e;
                        }
                    }
                    // 两边都锁
                } else if (sofa.isLock1() && sofa.isLock2()) {
                    // The three lock branches here return the same _l_l_test pair, so once no
                    // fault is present the test page shows one locked look whichever side is
                    // locked. Example: isLock1 and isLock2 both true, electric count 3, position 4
                    // gives bt_sandianjiunsel_l_l_test.
                    if (count == 1) {
                        if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_l_l_test;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_l_l_test;
                        }
                    } else if (count == 2) {
                        if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_l_l_test;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_l_l_test;
                        }
                    } else if (count == 3) {
                        if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_l_l_test;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_l_l_test;
                        }
                    }
                    // 左锁右没锁
                } else if (sofa.isLock1() && sofa.getStatusCode2() == 0) {
                    // isLock1 without isLock2 lands here and yields the same images as the
                    // both-locked branch above.
                    if (count == 1) {
                        if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_l_l_test;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_l_l_test;
                        }
                    } else if (count == 2) {
                        if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_l_l_test;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_l_l_test;
                        }
                    } else if (count == 3) {
                        if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_l_l_test;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_l_l_test;
                        }
                    }
                    // 最后左没锁右锁
                } else if (sofa.isLock2() && sofa.getStatusCode1() == 0) {
                    // isLock2 without isLock1 lands here with the same images again; a call with
                    // no flag set matches none of these branches and returns 0.
                    if (count == 1) {
                        if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_l_l_test;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_l_l_test;
                        }
                    } else if (count == 2) {
                        if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_l_l_test;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_l_l_test;
                        }
                    } else if (count == 3) {
                        if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_l_l_test;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_l_l_test;
                        }
                    }
                }
                break;
        }
        return resId;
    }

    /**
     * 说明：测试页面：左右定义颠倒后的沙发布局id，有锁或故障时显示被锁图片
     *
     * @param sofa
     * @param position
     * @return
     */
    public static int getResIdReverseForTest(Sofa sofa, int position) {
        // Unlike getResId, child count 4 is gated on both sides here through its own branch below,
        // while child count 1 checks side 1 only. Any set flag sends the call to
        // getErrResIdReverseForTest instead of the normal lookup.
        if (sofa.getChildCount() == 1) {
            // 如果锁或故障码不为0,就显示被锁图片
            if (sofa.isLock1() || sofa.getStatusCode1() != 0) {
                return getErrResIdReverseForTest(sofa, position);
            }
        }
        else if (sofa.getChildCount() == 2) {
            // 如果任一锁或故障码不为0,就显示被锁图片
            if (sofa.isLock1() || sofa.isLock2() || sofa.getStatusCode1() != 0 || sofa.getStatusCode2() != 0) {
                return getErrResIdReverseForTest(sofa, position);
            }
        } else if (sofa.getChildCount() == 4) {
            // Checks all four flags, so a child count 4 sofa with only isLock2 set is routed to
            // the error lookup here, where getResId would have shown its normal image.
            if (sofa.isLock1() || sofa.isLock2() || sofa.getStatusCode1() != 0 || sofa.getStatusCode2() != 0) {
                return getErrResIdReverseForTest(sofa, position);
            }
        }

        // From here the lookup matches getResIdReverse except for type 2, which keeps getResId's
        // bed_ic_ and bed_bt_ images instead of the bed_fu_ set.
        int count = sofa.getElectric_count();
        int resId = 0;

        // 床
        if (sofa.getType() == 2) {
            // Type 2 returns the same images as getResId for every electric count and position,
            // such as bed_ic_dandianji_a for electric count 1 at position 0.
            if (count == 1) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bed_ic_dandianji_a;
                } else {
                    resId = R.mipmap.bed_bt_dandianjisel_n;
                }
            } else if (count == 2) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bed_ic_shuangdianji_a;
                } else {
                    resId = R.mipmap.bed_bt_shuangdianjisel_n;
                }
            } else if (count == 3) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bed_ic_sandianji_a;
                } else {
                    resId = R.mipmap.bed_bt_sandianjisel_n;
                }
            }
            return resId;
        }

        // 小4皮
        if (sofa.getType() == 4) {
            // Type 4 images are the same in getResId, getResIdReverse, getResIdReverseNoErr and
            // here: bt_sela_four_N_t for positions 0 and 4 and bt_sela_four_N_f otherwise, with N
            // the electric count.
            if (count == 1) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bt_sela_four_1_t;
                } else {
                    resId = R.mipmap.bt_sela_four_1_f;
                }
            } else if (count == 2) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bt_sela_four_2_t;
                } else {
                    resId = R.mipmap.bt_sela_four_2_f;
                }
            } else if (count == 3) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bt_sela_four_3_t;
                } else {
                    resId = R.mipmap.bt_sela_four_3_f;
                }
            }
            return resId;
        }


        // Child count 1 is not affected by the reversal and matches getResId; child count 4 and
        // any other value have no case and return 0.
        switch (sofa.getChildCount()) {
            case 1:
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.ic_dandianji_a;
                    } else {
                        resId = R.mipmap.bt_dandianjisel_n;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.ic_shuangdianji_a;
                    } else {
                        resId = R.mipmap.bt_shuangdianjisel_n;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.ic_sandianji_a;
                    } else {
                        resId = R.mipmap.bt_sandianjisel_n;
                    }
                }
                break;

            case 2:
                // Positions 0 and 1 are swapped relative to getResId: position 0 now gets the zuo
                // image and position 1 the you image, while positions 3 and 4 are unchanged.
                // Example: electric count 1 at position 0 gives bt_danselzuo here and bt_danselyou
                // in getResId.
                if (count == 1) {
                    if (position == 0) {
                        resId = R.mipmap.bt_danselzuo;
                    } else if (position == 1) {
                        resId = R.mipmap.bt_danselyou;
                    } else if (position == 3) {
                        resId = R.mipmap.bt_dandianjisela;
                    } else if (position == 4) {
                        resId = R.mipmap.ic_shuanger;
                    }
                } else if (count == 2) {
                    if (position == 0) {
                        resId = R.mipmap.bt_shuangselzuo_n;
                    } else if (position == 1) {
                        resId = R.mipmap.bt_shuangselyou_n;
                    } else if (position == 3) {
                        resId = R.mipmap.bt_shuangdianjisela;
                    } else if (position == 4) {
                        resId = R.mipmap.ic_shuangsi;
                    }
                } else if (count == 3) {
                    if (position == 0) {
                        resId = R.mipmap.bt_sanselzuo_n;
                    } else if (position == 1) {
                        resId = R.mipmap.bt_sanselyou_n;
                    } else if (position == 3) {
                        resId = R.mipmap.bt_sandianjisela;
                    } else if (position == 4) {
                        resId = R.mipmap.ic_shuangliu;
                    }
                }
                break;
        }
        return resId;
    }

    /**
     * 说明：获取左右定义颠倒后的正常沙发布局id，未选择/选择
     *
     * @param sofa
     * @param position
     * @return
     */
    public static int getResIdReverse(Sofa sofa, int position) {
        // Same gate as getResIdReverseForTest, but flagged sofas go to getErrResIdReverse, whose
        // two-child images cover positions 0, 1, 3 and 4.
        if (sofa.getChildCount() == 1) {
            // 如果锁或故障码不为0,就显示被锁图片
            if (sofa.isLock1() || sofa.getStatusCode1() != 0) {
                return getErrResIdReverse(sofa, position);
            }
        }
        else if (sofa.getChildCount() == 2) {
            // 如果任一锁或故障码不为0,就显示被锁图片
            if (sofa.isLock1() || sofa.isLock2() || sofa.getStatusCode1() != 0 || sofa.getStatusCode2() != 0) {
                return getErrResIdReverse(sofa, position);
            }
        } else if (sofa.getChildCount() == 4) {
            // Child count 4 has both sides checked here, whereas getResId looks only at side 1 for
            // it. A child count 4 sofa that passes this gate still has no case in the switch below
            // and returns 0 unless its type is 2 or 4.
            if (sofa.isLock1() || sofa.isLock2() || sofa.getStatusCode1() != 0 || sofa.getStatusCode2() != 0) {
                return getErrResIdReverse(sofa, position);
            }
        }

        // The normal lookup from here on is the same mapping as getResIdReverseNoErr; the two
        // methods differ only in whether the gate above runs.
        int count = sofa.getElectric_count();
        int resId = 0;

        // 床
        if (sofa.getType() == 2) {
            // Type 2 uses the bed_fu_ images here, whereas getResId and getResIdReverseForTest use
            // bed_ic_ and bed_bt_. Positions 0 and 4 take the _sel image and the rest the _unsel_n
            // image; electric count 3 at position 1 gives bed_fu_sandianji_unsel_n.
            if (count == 1) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bed_fu_dandianji_sel;
                } else {
                    resId = R.mipmap.bed_fu_dandianji_unsel_n;
                }
            } else if (count == 2) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bed_fu_shuangdianji_sel;
                } else {
                    resId = R.mipmap.bed_fu_shuangdianji_unsel_n;
                }
            } else if (count == 3) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bed_fu_sandianji_sel;
                } else {
                    resId = R.mipmap.bed_fu_sandianji_unsel_n;
                }
            }
            return resId;
        }

        // 小4皮
        if (sofa.getType() == 4) {
            // Type 4 returns before the child-count switch, so child count plays no part for it.
            if (count == 1) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bt_sela_four_1_t;
                } else {
                    resId = R.mipmap.bt_sela_four_1_f;
                }
            } else if (count == 2) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bt_sela_four_2_t;
                } else {
                    resId = R.mipmap.bt_sela_four_2_f;
                }
            } else if (count == 3) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bt_sela_four_3_t;
                } else {
                    resId = R.mipmap.bt_sela_four_3_f;
                }
            }
            return resId;
        }


        // Only types other than 2 and 4 get here; child count 1 matches getResId exactly and child
        // counts other than 1 and 2 return 0.
        switch (sofa.getChildCount()) {
            case 1:
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.ic_dandianji_a;
                    } else {
                        resId = R.mipmap.bt_dandianjisel_n;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.ic_shuangdianji_a;
                    } else {
                        resId = R.mipmap.bt_shuangdianjisel_n;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.ic_sandianji_a;
                    } else {
                        resId = R.mipmap.bt_sandianjisel_n;
                    }
                }
                break;

            case 2:
                // Same zuo/you swap for positions 0 and 1 as getResIdReverseForTest; position 2 or
                // an unknown position leaves 0. Example: electric count 2 at position 1 gives
                // bt_shuangselyou_n.
                if (count == 1) {
                    if (position == 0) {
                        resId = R.mipmap.bt_danselzuo;
                    } else if (position == 1) {
                        resId = R.mipmap.bt_danselyou;
                    } else if (position == 3) {
                        resId = R.mipmap.bt_dandianjisela;
                    } else if (position == 4) {
                        resId = R.mipmap.ic_shuanger;
                    }
                } else if (count == 2) {
                    if (position == 0) {
                        resId = R.mipmap.bt_shuangselzuo_n;
                    } else if (position == 1) {
                        resId = R.mipmap.bt_shuangselyou_n;
                    } else if (position == 3) {
                        resId = R.mipmap.bt_shuangdianjisela;
                    } else if (position == 4) {
                        resId = R.mipmap.ic_shuangsi;
                    }
                } else if (count == 3) {
                    if (position == 0) {
                        resId = R.mipmap.bt_sanselzuo_n;
                    } else if (position == 1) {
                        resId = R.mipmap.bt_sanselyou_n;
                    } else if (position == 3) {
                        resId = R.mipmap.bt_sandianjisela;
                    } else if (position == 4) {
                        resId = R.mipmap.ic_shuangliu;
                    }
                }
                break;
        }
        return resId;
    }


    /**
     * 说明：获取左右定义颠倒后的正常沙发布局id，不判断锁和故障，未选择/选择
     *
     * @param sofa
     * @param position
     * @return
     */
    public static int getResIdReverseNoErr(Sofa sofa, int position) {

        // No lock or fault gate runs, so a locked or faulted sofa still gets its normal image.
        // Apart from that, the mapping is identical to the normal part of getResIdReverse,
        // including the bed_fu_ images for type 2 and the swapped zuo/you order for positions 0
        // and 1.
        int count = sofa.getElectric_count();
        int resId = 0;

        // 床
        if (sofa.getType() == 2) {
            // Example: electric count 1 at position 4 gives bed_fu_dandianji_sel, and at position
            // 2 gives bed_fu_dandianji_unsel_n.
            if (count == 1) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bed_fu_dandianji_sel;
                } else {
                    resId = R.mipmap.bed_fu_dandianji_unsel_n;
                }
            } else if (count == 2) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bed_fu_shuangdianji_sel;
                } else {
                    resId = R.mipmap.bed_fu_shuangdianji_unsel_n;
                }
            } else if (count == 3) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bed_fu_sandianji_sel;
                } else {
                    resId = R.mipmap.bed_fu_sandianji_unsel_n;
                }
            }
            return resId;
        }


        // 小4皮
        if (sofa.getType() == 4) {
            // Type 4 ignores child count and uses position only for the 0-or-4 split, as in the
            // other normal lookups.
            if (count == 1) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bt_sela_four_1_t;
                } else {
                    resId = R.mipmap.bt_sela_four_1_f;
                }
            } else if (count == 2) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bt_sela_four_2_t;
                } else {
                    resId = R.mipmap.bt_sela_four_2_f;
                }
            } else if (count == 3) {
                if (position == 0 || position == 4) {
                    resId = R.mipmap.bt_sela_four_3_t;
                } else {
                    resId = R.mipmap.bt_sela_four_3_f;
                }
            }
            return resId;
        }


        // Child count 1 keeps getResId's images; child counts other than 1 and 2 return 0.
        switch (sofa.getChildCount()) {
            case 1:
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.ic_dandianji_a;
                    } else {
                        resId = R.mipmap.bt_dandianjisel_n;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.ic_shuangdianji_a;
                    } else {
                        resId = R.mipmap.bt_shuangdianjisel_n;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.ic_sandianji_a;
                    } else {
                        resId = R.mipmap.bt_sandianjisel_n;
                    }
                }
                break;

            case 2:
                // Position 0 takes the zuo image and position 1 the you image; for electric count
                // 3, position 0 gives bt_sanselzuo_n.
                if (count == 1) {
                    if (position == 0) {
                        resId = R.mipmap.bt_danselzuo;
                    } else if (position == 1) {
                        resId = R.mipmap.bt_danselyou;
                    } else if (position == 3) {
                        resId = R.mipmap.bt_dandianjisela;
                    } else if (position == 4) {
                        resId = R.mipmap.ic_shuanger;
                    }
                } else if (count == 2) {
                    if (position == 0) {
                        resId = R.mipmap.bt_shuangselzuo_n;
                    } else if (position == 1) {
                        resId = R.mipmap.bt_shuangselyou_n;
                    } else if (position == 3) {
                        resId = R.mipmap.bt_shuangdianjisela;
                    } else if (position == 4) {
                        resId = R.mipmap.ic_shuangsi;
                    }
                } else if (count == 3) {
                    if (position == 0) {
                        resId = R.mipmap.bt_sanselzuo_n;
                    } else if (position == 1) {
                        resId = R.mipmap.bt_sanselyou_n;
                    } else if (position == 3) {
                        resId = R.mipmap.bt_sandianjisela;
                    } else if (position == 4) {
                        resId = R.mipmap.ic_shuangliu;
                    }
                }
                break;
        }
        // 0 here signals an electric count outside 1 to 3, an unhandled child count, or, in the
        // two-child layout, a position other than 0, 1, 3 or 4.
        return resId;
    }
    /**
     * 说明：左右定义颠倒后的 获取新的被锁沙发布局Id
     *
     * @param sofa     沙发对象
     * @param position 控制器对应的按钮序号
     * @return
     */
    private static int getErrResIdReverse(Sofa sofa,  int position) {
        // Error-image lookup for getResIdReverse, called only from there. Type 2, type 4 and child
        // count 1 keep getErrResId's side-1 rule and its images. In the two-child chain the flag
        // tests and their order are the same as in getErrResId, but each mixed or single-side
        // combination maps to the image set getErrResId uses for the mirrored combination, and
        // positions 0 and 1 take the zuo and you images in swapped order.
        int count = sofa.getElectric_count();
        int resId = 0;

        // 床
        if (sofa.getType() == 2) {
            // Identical to getErrResId for type 2: getStatusCode1 beats isLock1, and side 2 is not
            // consulted.
            if (sofa.getStatusCode1() != 0) {
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_dandianjiunsel_e;
                    } else {
                        resId = R.mipmap.bed_bt_dandianjisel_e;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_shuangdianjiunsel_e;
                    } else {
                        resId = R.mipmap.bed_bt_shuangdianjisel_e;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_sandianjiunsel_e;
                    } else {
                        resId = R.mipmap.bed_bt_sandianjisel_e;
                    }
                }
            } else if (sofa.isLock1()) {
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_dandianjiunselsuo;
                    } else {
                        resId = R.mipmap.bed_bt_dandianjisuo_n;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_shuangdianjiunselsuo;
                    } else {
                        resId = R.mipmap.bed_bt_shuangdianjisuo_n;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bed_bt_sandianjiunselsuo;
                    } else {
                        resId = R.mipmap.bed_bt_sandianjisuo_n;
                    }
                }
            }
            return resId;
        }


        // 小4皮
        if (sofa.getType() == 4) {
            // Type 4 also matches getErrResId, with the _sel_ images for a side-1 fault and the
            // clock images for isLock1 alone.
            if (sofa.getStatusCode1() != 0) {
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_t_sel_1;
                    } else {
                        resId = R.mipmap.bt_sela_four_f_sel_1;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_t_sel_2;
                    } else {
                        resId = R.mipmap.bt_sela_four_f_sel_2;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_t_sel_3;
                    } else {
                        resId = R.mipmap.bt_sela_four_f_sel_3;
                    }
                }
            } else if (sofa.isLock1()) {
                if (count == 1) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_clock_t_1;
                    } else {
                        resId = R.mipmap.bt_sela_four_clock_f_1;
                    }
                } else if (count == 2) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_clock_t_2;
                    } else {
                        resId = R.mipmap.bt_sela_four_clock_f_2;
                    }
                } else if (count == 3) {
                    if (position == 0 || position == 4) {
                        resId = R.mipmap.bt_sela_four_clock_t_3;
                    } else {
                        resId = R.mipmap.bt_sela_four_clock_f_3;
                    }
                }
            }
            return resId;
        }


        // No case covers child count 4, which getResIdReverse routes here when either side is
        // flagged; such a sofa of a type other than 2 or 4 returns 0.
        switch (sofa.getChildCount()) {
            case 1:
                // Single-child images and their fault-before-lock order are the same as in
                // getErrResId.
                if (sofa.getStatusCode1() != 0) {
                    if (count == 1) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_e;
                        } else {
                            resId = R.mipmap.bt_dandianjisel_e;
                        }
                    } else if (count == 2) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_shuangdianjiunsel_e;
                        } else {
                            resId = R.mipmap.bt_shuangdianjisel_e;
                        }
                    } else if (count == 3) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_e;
                        } else {
                            resId = R.mipmap.bt_sandianjisel_e;
                        }
                    }
                } else if (sofa.isLock1()) {
                    if (count == 1) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_dandianjiunselsuo;
                        } else {
                            resId = R.mipmap.bt_dandianjisuo_n;
                        }
                    } else if (count == 2) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_shuangdianjiunselsuo;
                        } else {
                            resId = R.mipmap.bt_shuangdianjisuo_n;
                        }
                    } else if (count == 3) {
                        if (position == 0 || position == 4) {
                            resId = R.mipmap.bt_sandianjiunselsuo;
                        } else {
                            resId = R.mipmap.bt_sandianjisuo_n;
                        }
                    }
                }
                break;
            case 2:
                // Both faults: the same images as getErrResId, but position 0 takes the zuo image
                // and position 1 the you image. Example: electric count 2 at position 0 gives
                // bt_shuangsidianjiselzuo_e.
                if (sofa.getStatusCode1() != 0 && sofa.getStatusCode2() != 0) {  // 2边错误
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselzuo_e;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselyou_e;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_e_e;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dansidianjiunsel_e;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangsidianjiselzuo_e;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangsidianjiselyou_e;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_e_e;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_e;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sansidianjiselzuo_e;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sansidianjiselyou_e;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_e_e;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sansidianjiunsel_e;
                        }
                    }
                    // 锁1且故障码2不为0
                } else if (sofa.isLock1() && sofa.getStatusCode2() != 0) {
                    // isLock1 with a side-2 fault takes the _el_lr set that getErrResId shows for
                    // isLock2 with a side-1 fault. Example: electric count 1 at position 1 gives
                    // bt_dandianjiselyou_el_lr, and at position 0 gives bt_dandianjiselzuo_e_l.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselzuo_e_l;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselyou_el_lr;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_el_lr;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_el_lr;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_el_lr;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselyou_el_lr;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_el_lr;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_el_lr;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselzuo_el_lr;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselyou_el_lr;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_el_lr;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_el_lr;
                        }
                    }
                    // 锁2且故障码1不为0
                } else if (sofa.isLock2() && sofa.getStatusCode1() != 0) {
                    // isLock2 with a side-1 fault takes the _ll_er set that getErrResId uses for
                    // the mirrored combination; for example electric count 3 at position 0 gives
                    // bt_sandianjiselzuo_ll_er.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselzuo_ll_er;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselyou_ll_er;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_ll_er;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_ll_er;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_ll_er;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselyou_ll_er;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_ll_er;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_ll_er;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselzuo_ll_er;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselyou_ll_er;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_ll_er;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_ll_er;
                        }
                    }
                    // 两边都锁
                } else if (sofa.isLock1() && sofa.isLock2()) {
                    // Both locks and, after the branches above, no fault on either side. The _l_l
                    // set is shared with getErrResId, with only positions 0 and 1 swapped.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselzuo_l_l;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselyou_l_l;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_l_l;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_l_l;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_l_l;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselyou_l_l;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_l_l;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_l_l;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselzuo_l_l;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselyou_l_l;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_l_l;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_l_l;
                        }
                    }
                    // sofa.getStatusCode1() != 0
                } else if (sofa.getStatusCode1() != 0) {
                    // A side-1 fault without isLock2 (isLock1 may be set and is not shown) maps to
                    // the _er set, which getErrResId uses for a side-2 fault. Example: isLock1
                    // true, getStatusCode1 6, electric count 2, position 1 gives
                    // bt_shuangdianjiselyou_er.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselzuo_er;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselyou_er;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_er;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_er;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_er;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselyou_er;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_er;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_er;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselzuo_er;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselyou_er;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_er;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_er;
                        }
                    }
                    // sofa.getStatusCode2() != 0
                } else if (sofa.getStatusCode2() != 0) {
                    // A side-2 fault with getStatusCode1 0 and isLock1 false maps to the _el set;
                    // isLock2 may be set and is not shown separately. Electric count 3 at position
                    // 4 gives bt_sandianjiunsel_el.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselzuo_el;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselyou_el;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_el;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_el;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_el;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselyou_el;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_el;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_el;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselzuo_el;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselyou_el;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_el;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_el;
                        }
                    }
                    // 锁1且故障码2为0
                } else if (sofa.isLock1() && sofa.getStatusCode2() == 0) {
                    // Only locks remain from here on. isLock1 alone takes the _lr set; for example
                    // electric count 1 at position 3 gives bt_dandianjisela_lr.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselzuo_lr;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselyou_lr;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_lr;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_lr;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_lr;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselyou_lr;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_lr;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_lr;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselzuo_lr;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselyou_lr;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_lr;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_lr;
                        }
                    }
                    // 最后锁2且故障码1为0
                } else if (sofa.isLock2() && sofa.getStatusCode1() == 0) {
                    // isLock2 alone takes the _ll set, with bt_dandianjiselzuo_l for position 0 at
                    // electric count 1. With no flag set nothing matches and resId stays 0.
                    if (count == 1) {
                        if (position == 0) {
                            resId = R.mipmap.bt_dandianjiselzuo_l;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_dandianjiselyou_ll;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_dandianjisela_ll;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_dandianjiunsel_ll;
                        }
                    } else if (count == 2) {
                        if (position == 0) {
                            resId = R.mipmap.bt_shuangdianjiselzuo_ll;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_shuangdianjiselyou_ll;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_shuangdianjisela_ll;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_shuangsidianjiunsel_ll;
                        }
                    } else if (count == 3) {
                        if (position == 0) {
                            resId = R.mipmap.bt_sandianjiselzuo_ll;
                        } else if (position == 1) {
                            resId = R.mipmap.bt_sandianjiselyou_ll;
                        } else if (position == 3) {
                            resId = R.mipmap.bt_sandianjisela_ll;
                        } else if (position == 4) {
                            resId = R.mipmap.bt_sandianjiunsel_ll;
                        }
                    }
                }
                break;
        }
        return resId;
    }

    // -------------------------- end 测试页面 ------------------------------
    /**
     * 说明：正确完成时的沙发图片id
     *
     * @param sofa
     * @return
     */
    public static int getTestRightResId(Sofa sofa) {

        // Returns straight from each matching branch instead of building resId. Type 2 and type 4
        // are checked first, but here a type 2 or type 4 sofa whose electric count is outside 1 to
        // 3 does not stop at its type block and falls through to the child-count switch.
        int electricCount = sofa.getElectric_count();

        // 床
        if (sofa.getType() == 2) {
            // Example: type 2 with electric count 2 returns bed_ic_shuangdianjiok_a.
            if (electricCount == 1) {
                return R.mipmap.bed_ic_dandianjiok_a;

            } else if (electricCount == 2) {
                return R.mipmap.bed_ic_shuangdianjiok_a;

            } else if (electricCount == 3) {
                return R.mipmap.bed_ic_sandianjiok_a;
            }
        }


        // Example: type 4 with electric count 3 returns bt_sela_four_ck_t_3.
        if (sofa.getType() == 4) {
            if (electricCount == 1) {
                return R.mipmap.bt_sela_four_ck_t_1;

            } else if (electricCount == 2) {
                return R.mipmap.bt_sela_four_ck_t_2;

            } else if (electricCount == 3) {
                return R.mipmap.bt_sela_four_ck_t_3;
            }
        }

        // Every case in this switch either returns an image, returns 0, or breaks to the final
        // return below.
        switch (sofa.getChildCount()) {
            case 1:
                // Electric count 1 breaks out to the final return instead of returning here, so
                // child count 1 with electric count 1 ends at ic_dandianjiok_a.
                if (electricCount == 1) {
                    break;
                } else if (electricCount == 2) {
                    return R.mipmap.ic_shuangdianjiok_a;

                } else if (electricCount == 3) {
                    return R.mipmap.ic_sandianjiok_a;
                }
                // Child count 1 with an electric count outside 1 to 3 returns 0, not the fallback
                // image below.
                return 0;

            case 2:
                // Child count 2 has one image per electric count; for example electric count 1
                // returns ic_shuangerok.
                if (electricCount == 1) {
                    return R.mipmap.ic_shuangerok;

                } else if (electricCount == 2) {
                    return R.mipmap.ic_shuangsiok;

                } else if (electricCount == 3) {
                    return R.mipmap.ic_shuangliuok;
                }
                // As for child count 1, an electric count outside 1 to 3 returns 0 here.
                return 0;

            // Any other child count, including 0 and 4, reuses the child count 1 images for
            // electric counts 2 and 3.
            default:
                // Electric count 1 does nothing here; it and any count other than 2 or 3 reach the
                // final return through the break, so this default case never returns 0, unlike
                // cases 1 and 2.
                if (electricCount == 1) {

                } else if (electricCount == 2) {
                    return R.mipmap.ic_shuangdianjiok_a;

                } else if (electricCount == 3) {
                    return R.mipmap.ic_sandianjiok_a;
                }
                break;
        }

        return R.mipmap.ic_dandianjiok_a;   // 1个电机的正确完成图标，也是其他情况的默认值
    }

    /**
     * 说明：专门给已选择数量布局显示的图片id，未选择边框数量
     *
     * @param sofa
     * @return
     */
    public static int getTestRightUnselectResId(Sofa sofa) {
        // 床
        if (sofa.getType() == 2) {
            // Type 2 is handed to getTestRightUnselectResIdBed before electric count is read, so
            // its images and its non-zero default come from there.
            return getTestRightUnselectResIdBed(sofa);
        }

        int count = sofa.getElectric_count();
        int resId = 0;

        // Type 4 returns one of the bt_sela_four_ck_f_ images, the same as
        // getTestRightUnselectResIdBed's type 4 branch; an electric count outside 1 to 3 returns 0
        // here.
        if (sofa.getType() == 4) {
            if (count == 1) {
                resId = R.mipmap.bt_sela_four_ck_f_1;
            } else if (count == 2) {
                resId = R.mipmap.bt_sela_four_ck_f_2;
            } else if (count == 3) {
                resId = R.mipmap.bt_sela_four_ck_f_3;
            }
            return resId;
        }

        // Other types split by child count into the ico_unsel_right_dan and ico_unsel_right_shuang
        // sets, and child counts other than 1 and 2 return 0. Example: child count 2 with electric
        // count 3 gives ico_unsel_right_shuangsan.
        switch (sofa.getChildCount()) {
            case 1:
                if (count == 1) {
                    resId = R.mipmap.ico_unsel_right_dandan;
                } else if (count == 2) {
                    resId = R.mipmap.ico_unsel_right_dansi;
                } else if (count == 3) {
                    resId = R.mipmap.ico_unsel_right_dansan;
                }
                break;

            case 2:
                if (count == 1) {
                    resId = R.mipmap.ico_unsel_right_shuangdan;
                } else if (count == 2) {
                    resId = R.mipmap.ico_unsel_right_shuangsi;
                } else if (count == 3) {
                    resId = R.mipmap.ico_unsel_right_shuangsan;
                }
                break;
        }
        return resId;
    }

    /**
     * 说明：床专用的已选择数量布局图片id，未选择边框数量
     *
     * @param sofa
     * @return
     */
    public static int getTestRightUnselectResIdBed(Sofa sofa) {

        int count = sofa.getElectric_count();
        // resId starts at bed_ico_unsel_right_dandan rather than 0, so any input that matches
        // nothing below returns that image; for example child count 2 returns it for every
        // electric count.
        int resId = R.mipmap.bed_ico_unsel_right_dandan;

        // A type 4 sofa passed in directly gets the same bt_sela_four_ck_f_ images as
        // getTestRightUnselectResId does; getTestRightUnselectResId itself sends only type 2 here.
        // A type 4 electric count outside 1 to 3 returns the starting bed image.
        if (sofa.getType() == 4) {
            if (count == 1) {
                resId = R.mipmap.bt_sela_four_ck_f_1;
            } else if (count == 2) {
                resId = R.mipmap.bt_sela_four_ck_f_2;
            } else if (count == 3) {
                resId = R.mipmap.bt_sela_four_ck_f_3;
            }
            return resId;
        }

        // Type is not checked again, so any type other than 4 passed in directly is treated like
        // type 2. Child count 1 chooses by electric count; electric count 2 gives
        // bed_ico_unsel_right_dansi.
        switch (sofa.getChildCount()) {
            case 1:
                if (count == 1) {
                    resId = R.mipmap.bed_ico_unsel_right_dandan;
                } else if (count == 2) {
                    resId = R.mipmap.bed_ico_unsel_right_dansi;
                } else if (count == 3) {
                    resId = R.mipmap.bed_ico_unsel_right_dansan;
                }
                break;
        }
        return resId;
    }

}
