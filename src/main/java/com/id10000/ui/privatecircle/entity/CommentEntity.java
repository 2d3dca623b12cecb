package com.id10000.ui.privatecircle.entity;

import java.io.Serializable;

public class CommentEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
