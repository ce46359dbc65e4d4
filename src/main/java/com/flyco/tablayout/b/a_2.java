package com.flyco.tablayout.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.n;
import android.support.v4.app.s;

import java.util.ArrayList;

/**
 * 对Tab下的Fragment进行管理
 */

public class a_2 {
    private n a;
    private int c;
    private ArrayList<Fragment> b;

    public void a(int index){
        for (int i = 0; i < b.size(); i++) {
            // 2.获取事务的实例
            s transaction = a.a();

            // 3.得到的是每一个Fragment的中的一个
            Fragment fragment= b.get(i);

            if (i == index) {
                 // 4.显示fragment
                transaction.b(fragment);
            }else{
                // 5.隐藏fragment
                transaction.a(fragment);
            }

           // 6.提交事务
            transaction.a();
    }
        // 7.当前的角标
        c = index;
        }
}
