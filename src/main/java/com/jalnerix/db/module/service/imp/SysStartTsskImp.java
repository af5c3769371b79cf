/*
 * Implements the built-in startup task service over the shared repository, reading Sys_Startup_Run
 * rows and writing them back keyed by startup_no. Query, delete and update take loosely typed maps
 * from the caller and pull fields by fixed keys. Add takes a model and assigns its key itself.
 */
package com.jalnerix.db.module.service.imp;

import com.jalnerix.db.module.service.ISysStartTaskService;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.repository.AbsModelRepository;
import com.jalnerix.sys.model.Sys_Startup_Run;
import com.jalnerix.util.string.StrUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统内置任务配置Service实现.
 */
@Service
public class SysStartTsskImp implements ISysStartTaskService{
    /**
     * dao.
     */
	@Autowired
	private AbsModelRepository dao;

	@Override
	public List<Sys_Startup_Run> querySysStartConfig(Map<String, Object> param) {
        // startup_no and class_name are matched exactly and class_memo by LIKE; blank values add
        // no condition.
        Sys_Startup_Run startUp = new Sys_Startup_Run();
        //任务序号
        if (!StrUtil.isNull(param.get("startup_no"))) {
            startUp.where().addEq(Sys_Startup_Run.Field.startup_no, param.get("startup_no"));
        }
        //任务名称
        if (!StrUtil.isNull(param.get("class_name"))) {
            startUp.where().addEq(Sys_Startup_Run.Field.class_name, param.get("class_name"));
        }
        //任务说明
        if (!StrUtil.isNull(param.get("class_memo"))) {
            startUp.where().addLike(Sys_Startup_Run.Field.class_memo, param.get("class_memo"));
        }
		return dao.findAll(startUp, true);
	}

	@Override
	public ReturnMsg addSysStartConfig(Sys_Startup_Run startUp) {
        Return msg = new Return();
		// Any startup_no sent by the caller is replaced by a new short UUID before saving.
		startUp.setStartupNo(UniqueSeq.shortUUID());
		dao.save(startUp);
        return msg.msg();
	}

	@Override
	public void delSysStartConfig(Map<String, Object> param) {
        // The map must hold a list of row maps under "checkbox"; if that key is missing, the loop
        // throws NullPointerException. Rows with a blank startup_no are skipped.
        List<Map<String, Object>> checkedRows = (List<Map<String, Object>>) param.get("checkbox");
        Sys_Startup_Run startUp = new Sys_Startup_Run();
        for (Map<String, Object> map : checkedRows) {
            if (!StrUtil.isNull(map.get("startup_no"))) {
                startUp.where().addEq(Sys_Startup_Run.Field.startup_no, map.get("startup_no"));
				dao.delete(startUp);
			}
		}

	}

	@Override
	public ReturnMsg modifySysStartConfig(String startup_no) {
        Sys_Startup_Run startUp = new Sys_Startup_Run();

        startUp.where().addEq(Sys_Startup_Run.Field.startup_no, startup_no);

		startUp = dao.findOne(startUp);
        Return msg = new Return();
        msg.setDataTable(startUp, Sys_Startup_Run.class);
        return msg.msg();
	}

	@Override
	public ReturnMsg modifySysStartSaveConfig(Map<String, Object> param) {
        Sys_Startup_Run startUp = new Sys_Startup_Run();
        startUp.where().addEq(Sys_Startup_Run.Field.startup_no, param.get("startup_no"));
        startUp.setClassName(StrUtil.trimStr(param.get("class_name")));
        startUp.setClassMemo(StrUtil.trimStr(param.get("class_memo")));
        // display_order must parse as an int, for example " 5 " trims to 5. Anything else throws
        // NumberFormatException before dao.update runs, so nothing is written.
        int display_order = Integer.parseInt(StrUtil.trimStr(param.get("display_order")));
		startUp.setDisplayOrder(display_order);
		dao.update(startUp);
        Return msg = new Return();
        msg.setSuccessMsg("修改成功!");
        return msg.msg();


	}
}
