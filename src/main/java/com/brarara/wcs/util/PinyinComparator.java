/*
 * Orders City objects by English name, placing "@" before every other name and "#" after every
 * other name.
 */
package com.brarara.wcs.util;

import com.brarara.service.entity.City;

import java.util.Comparator;

/**
 * 拼音比较类
 *
 */
public class PinyinComparator implements Comparator<City>{

	@Override
	public int compare(City o1, City o2) {
		//按英文名排序，"@"排在最前，"#"排在最后
		if(o1.getEname().equals(o2.getEname())){
			return 0;
		}else if(o1.getEname().equals("@")
				|| o2.getEname().equals("#")){
			return -1;
		}else if(o1.getEname().equals("#")
				|| o2.getEname().equals("@")){
			return 1;
		}else{
			return o1.getEname().compareTo(o2.getEname());
		}
	}

}
