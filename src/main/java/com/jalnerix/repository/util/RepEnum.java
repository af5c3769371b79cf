/*
 * Row callback that adds a display name for an enum-coded property. It reads the property from the
 * row and looks the code up in a cached hash keyed by up_enum. It stores the result under the
 * property's column name plus "_name". On a miss it loads every Sys_Enum row with that up_enum
 * through the repository bean, fills the hash with code-to-name pairs, and looks the code up once
 * more.
 */
package com.jalnerix.repository.util;

import com.jalnerix.cache.CacheManager;
import com.jalnerix.dao.callback.RowCallback;
import com.jalnerix.repository.AbsModel;
import com.jalnerix.repository.AbsModelRepository;
import com.jalnerix.repository.ModelField;
import com.jalnerix.spring.SpringContext;
import com.jalnerix.sys.model.Sys_Enum;
import com.jalnerix.util.string.StrUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public class RepEnum<T extends AbsModel> implements RowCallback<T> {
	private String up_enum = "";

	private ModelField protrty;

	public RepEnum(String up_enum, ModelField protrty) {
		this.up_enum = up_enum;
		this.protrty = protrty;
	}

	@Override
	public void callback(T row, List<? extends T> data, int index) {
		String value = null;
		try {
			// Reflection errors while reading the property are rethrown unchecked and stop the row
			// mapping.
			value = StrUtil.trimStr(PropertyUtils.getProperty(row, protrty.property()));
		} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// An empty code gives an empty name without touching the cache.
		if (StrUtil.isNull(value)) {
			row.putOtherProperty(protrty.column() + "_name", "");
			return;
		}
		String enumName = StrUtil.trimStr(CacheManager.getHash("RepEnum_" + up_enum, StrUtil.trimStr(value)));
		// Any miss, including a code that the table does not contain, reloads the whole group for
		// up_enum before the second lookup.
		if (StrUtil.isNull(enumName)) {
			AbsModelRepository dao = SpringContext.getBean(AbsModelRepository.class);
			Sys_Enum _enum = new Sys_Enum();
			_enum.where().addEq(Sys_Enum.Field.up_enum, up_enum);
			List<Sys_Enum> enumList = dao.findAll(_enum, false);
			for (Sys_Enum aEnum : enumList) {
				CacheManager.putHash("RepEnum_" + up_enum, aEnum.getEnumCode(), aEnum.getEnumName());
			}
			enumName = StrUtil.trimStr(CacheManager.getHash("RepEnum_" + up_enum, StrUtil.trimStr(value)));
		}
		row.putOtherProperty(protrty.column() + "_name", enumName);
	}
}
