package com.valvabex.hybridframe_support;

/**
 * SDK运行环境。顺序有意义：PortalsInternal.addStageToConfig 按 ordinal 换算 PAF_STAGE
 * （PRD/PRDT→7，UAT→6，STG1..STG5→1..5，STABLE→8）。
 */
public enum Env {
    /**
     * Append new values after STABLE; inserting earlier shifts the ordinals used for PAF_STAGE.
     */
    PRD,
    PRDT,
    UAT,
    STG1,
    STG2,
    STG3,
    STG4,
    STG5,
    STABLE
}
