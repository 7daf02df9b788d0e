package com.talvifen.model;

import java.io.Serializable;

public class Comment implements Serializable {
}
