/*
 * Tests copying attachments from change bills onto their contract with ATTACH_MAP. Two change
 * bills each get one attachment on PANEL. The mapping then runs for a contract that has changes
 * and for one that has none. The test checks the contract's panel, the second copy stored under
 * the entity named by a change's creditor type, and the untouched bare contract.
 */
package kd.tmc.fbp.service.entitymap.service;

import static example.MappingExample.ATTACH_MAP;
import static example.MappingExample.CHANGE;
import static example.MappingExample.CONTRACT;
import static example.MappingExample.PANEL;
import static example.MappingExample.date;
import static example.MappingExample.names;
import static example.MappingExample.saveAttachment;
import static example.MappingExample.saveChange;
import static example.MappingExample.saveContract;
import static org.junit.jupiter.api.Assertions.assertEquals;

import example.MappingExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BizRangeTypeEnum;
import kd.tmc.fbp.service.entitymap.mservice.EntityMapMServiceImpl;
import org.junit.jupiter.api.Test;

/**
 * 附件映射：源单附件面板上的附件复制到目标单，单头对单头时也按源单往来类型所指的实体存一份。
 */
class AttachmentEntityMapServiceTest {

    @Test
    void copiesEveryChangeBillsAttachmentsOntoContract() {
        // There is no BeforeEach in this class, so the single test stores the entity and mapping
        // models itself.
        MappingExample.saveEntityObjects();
        MappingExample.saveMapModels();
        DynamicObject contract = saveContract("HT-201", "流动资金借款", "1000000");
        DynamicObject bare = saveContract("HT-202", "项目借款", "500000");
        DynamicObject older = saveChange(contract, "BG-201", "1100000", "", date(2025, 3, 1));
        DynamicObject newer = saveChange(contract, "BG-202", "1200000", "", date(2025, 6, 1));
        // Clearing the newer change's creditor type and saving it leaves only the older change
        // with one. That decides which attachment is also stored under bd_supplier.
        newer.set("creditortype", "");
        SaveServiceHelper.update(newer);
        saveAttachment(CHANGE, older.getPkValue(), "变更申请.pdf");
        saveAttachment(CHANGE, newer.getPkValue(), "董事会决议.pdf");

        String attachment = BizRangeTypeEnum.ATTACHMENT.getValue();
        new EntityMapMServiceImpl().execute(contract, ATTACH_MAP, attachment);
        new EntityMapMServiceImpl().execute(bare, ATTACH_MAP, attachment);

        // Attachments from both change bills reach the contract, newer first.
        assertEquals("[董事会决议.pdf, 变更申请.pdf]", names(AttachmentServiceHelper.getAttachments(CONTRACT, contract.getPkValue(), PANEL)));
        // 只有填了往来类型的旧变更单另存一份
        assertEquals("[变更申请.pdf]", names(AttachmentServiceHelper.getAttachments("bd_supplier", contract.getPkValue(), PANEL)));
        // 没有变更单的合同不变
        assertEquals("[]", names(AttachmentServiceHelper.getAttachments(CONTRACT, bare.getPkValue(), PANEL)));
    }
}
