/*
 * Generates a Java source file of string constants from configuration rows. Each row of
 * sys_select_custom names a table and its number, code, name, parent and type columns. A query
 * built from those names yields one constant per record, named from the prefix, parent number and
 * number. Each table's lines are sorted and appended between the package line and the class
 * braces, and the whole list is written under src/main/java in the given root.
 */
package com.jalnerix.sys.nconst.service.imp;

import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.dao.QuerySqlable;
import com.jalnerix.log.Ulog;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.sys.nconst.service.ISysConstService;
import com.jalnerix.util.file.WriterFile;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.web.BaseService;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 根据系统配置表自定义生成SysConst
 * 
 */
@Service
public class SysConstServiceImp extends BaseService implements ISysConstService{

	@Override
	public ReturnMsg generationConst(Map<String, Object> param) {
		String _package = StrUtil.trimStr(param.get("package"));
		String className = StrUtil.trimStr(param.get("class_name"));
		String filePath = StrUtil.trimStr(param.get("file_path"));

		Return msg = new Return();

		if (StrUtil.isNull(_package)) {
			msg.setFailMsg("包路径不能为空");
		}
		if (StrUtil.isNull(className)) {
			msg.setFailMsg("类名不能为空");
		}
		if (StrUtil.isNull(filePath)) {
			msg.setFailMsg("文件路径不能为空");
		}

		// A blank package, class name or path ends the call here with a failure message, before
		// any path is built.
		if (!msg.isSuccessflag())
			return msg.msg();

		Ulog.debug(!filePath.endsWith("\\"));
		Ulog.debug(!filePath.endsWith("/"));
		
		// Ensures exactly one trailing separator so the concatenation below forms a path; either
		// slash style counts.
		if (!filePath.endsWith("\\") && !filePath.endsWith("/"))
			filePath = filePath + "/";

		// For example, package com.a.b, class Consts and root /work give
		// /work/src/main/java/com/a/b/Consts.java.
		String fileUrl = filePath + "src/main/java/" + _package.replaceAll("\\.", "/") + "/" + className + ".java";
		// Both paths are normalized first, so '..' segments in the package or class name that
		// climb out of the source root make this check fail.
		if (!Paths.get(fileUrl).normalize().startsWith(Paths.get(filePath + "src/main/java/").normalize())) {// 只写入源码目录之内
			msg.setFailMsg("包路径或类名不正确");
			return msg.msg();
		}

		String custom = "SELECT DISTINCT mapping_tab, mapping_no, mapping_code, "
				+ "             mapping_name, mapping_parent, mapping_type, const_prefix "
				+ "        FROM sys_select_custom";

		// 最终要写入的字符
		List<String> sysconst = new ArrayList<String>();
		sysconst.add("package " + _package + ";");
		sysconst.add("");
		sysconst.add("public class " + className + " {");
		
		String type = "    public static final String ";
		String value = "";

		QuerySqlable query = DBHandleCreator.getInstance().getQuerySql4Calc();
		query.setSql(custom);

		List<Map<String, Object>> listMap = dbHandle().queryList(query);
		for (Map<String, Object> aRow : listMap) {
			String mapping_tab = StrUtil.trimStr(aRow.get("mapping_tab"));
			String mapping_no = StrUtil.trimStr(aRow.get("mapping_no"));
			String mapping_code = StrUtil.trimStr(aRow.get("mapping_code"));
			String mapping_name = StrUtil.trimStr(aRow.get("mapping_name"));
			String mapping_parent = StrUtil.trimStr(aRow.get("mapping_parent"));
			// A value like a#b joins t1.a to t2.b; a single column a joins t1.a to the row's
			// number column instead.
			String[] parentArray = mapping_parent.split("#");
			String[] joinColumns = new String[2];
			joinColumns[0] = parentArray[0];
			if (parentArray.length == 1)
				joinColumns[1] = mapping_no;
			else
				joinColumns[1] = parentArray[1];

			String mapping_type = StrUtil.trimStr(aRow.get("mapping_type"));
			String const_prefix = StrUtil.trimStr(aRow.get("const_prefix"));

			// 成员变量
			String sql = "SELECT DISTINCT t1." + mapping_no + " no, "
					+ "t1." + mapping_code + " code, " + "t1."
					+ mapping_name + " name";
			if (!StrUtil.isNull(mapping_parent))
				sql += ", CONCAT(t2." + mapping_no + ",'') up";
			else
				sql += ", '' up";
			sql += " from " + mapping_tab + " t1";

			if (!StrUtil.isNull(mapping_parent)) {
				sql += "," + mapping_tab + " t2 ";
				sql += " WHERE t1." + joinColumns[0] + " = t2." + joinColumns[1];
				if (!StrUtil.isNull(mapping_type)) {
					sql += " AND t1." + mapping_type + " = t2." + mapping_type;
				}
				// The child query is kept so the union branch can add, with an empty parent, every
				// record whose number never appears among the children.
				String subSql = sql;
				sql += " UNION ";
				sql += "SELECT DISTINCT " + mapping_no + " no,"
						+ mapping_code + " code," + mapping_name
						+ " name";
				sql += ", '' up";
				sql += " from " + mapping_tab + " t1";
				sql += " WHERE t1." + mapping_no
						+ " NOT IN (SELECT sub.no FROM (" + subSql + ") sub)";
			}
			sql += " ORDER BY up, no";

			Ulog.debug(sql);

			// The same query object is reused, and its SQL is replaced for each configuration row.
			query.setSql(sql);
			List<Map<String, Object>> sysConstList = dbHandle().queryList(query);
			List<String> varList = new ArrayList<String>();
			for (Map<String, Object> aConst : sysConstList) {
				// For example, prefix st, up 01, no 2, code A and name Active give ST_01_2 =
				// "A";// Active; blank parts are skipped and the trailing underscore is trimmed.
				value = const_prefix + "_";
				if (!StrUtil.isNull(StrUtil.trimStr(aConst.get("up"))))
					value += StrUtil.trimStr(aConst.get("up")) + "_";
				if (!StrUtil.isNull(StrUtil.trimStr(aConst.get("no"))))
					value += StrUtil.trimStr(aConst.get("no")) + "_";

				if (!StrUtil.isNull(value))
					value = value.substring(0, value.length() - 1);
				value = value.toUpperCase();
				
				if (!StrUtil.isNull(StrUtil.trimStr(aConst.get("code"))))
					value += " = \"" + StrUtil.trimStr(aConst.get("code")) + "\";// ";
				if (!StrUtil.isNull(StrUtil.trimStr(aConst.get("name"))))
					value += StrUtil.trimStr(aConst.get("name"));

				varList.add(type + value);
			}

			// Sorting the declarations as strings overrides the SQL ordering within each table's
			// group.
			Collections.sort(varList);
			sysconst.addAll(varList);
		}

		sysconst.add("}");

		// The file is written once, after all rows are processed, and a fresh successful Return is
		// answered.
		WriterFile.write(fileUrl, sysconst);
		
		return new Return().msg();
	}

}
